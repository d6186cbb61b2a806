/*
 * Fills the SSID, local IP and gateway rows from Scanner's static getters, hands Scanner.Instance
 * this fragment with its external IP view, progress bar and button, then builds the list adapter
 * and fills it from DevicesManager.CURRENT_DEVICES. The one button toggles: while a scan runs it
 * stops the scan and the vendor lookups, otherwise it scans the DHCP subnet if Wi-Fi is on and
 * shows a toast if not. updateDeviceList needs the adapter that onCreateView creates, so it can
 * only run after onCreateView.
 */
package com.jaldeto.wifiipscanner;

import android.app.Fragment;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The network facts, the SCAN button, the scan's progress and the device list. It hands its views
 * to Scanner.Instance, which updates them while a scan and the lookups run.
 */
public class NetworkClientFragment extends Fragment {

    private ArrayAdapter<String> deviceListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_client, container, false);
        final Context context = getActivity().getApplicationContext();

        ((TextView) view.findViewById(R.id.ssid)).setText(getString(R.string.ssid, Scanner.GetSsid(context)));
        ((TextView) view.findViewById(R.id.local_ip)).setText(getString(R.string.local_ip, Scanner.GetLocalIp(context)));
        ((TextView) view.findViewById(R.id.gateway)).setText(getString(R.string.gateway, Scanner.GetGateway(context)));

        Scanner.Instance.networkClientFragment = this;
        Scanner.Instance.externalIpTextView = view.findViewById(R.id.external_ip);
        Scanner.Instance.scanProgressBar = view.findViewById(R.id.scan_progress);
        Scanner.Instance.scanButton = view.findViewById(R.id.scan_button);
        // The listener is set through the Scanner.Instance field assigned just above, so that
        // field must be set first.
        Scanner.Instance.scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanButtonClick(context);
            }
        });

        // Created before updateDeviceList below, which would otherwise find no adapter.
        deviceListAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.device_list)).setAdapter(deviceListAdapter);
        updateDeviceList();
        return view;
    }

    private void onScanButtonClick(Context context) {
        // True while a scan runs, so the same tap acts as STOP.
        if (Scanner.Instance.getIpScanStatus()) {
            Scanner.Instance.stopIpScan();
            Scanner.Instance.stopAllGetMacVendorTasks();
        }
        else if (Scanner.IsWifiEnabled(context)) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String subnet = Scanner.Instance.getSubnetAddress(wifiManager.getDhcpInfo().ipAddress);
            // The range is passed as the strings "1" and "255".
            Scanner.Instance.startIpScan(subnet, "1", "255");
        }
        else {
            Toast.makeText(context, R.string.wifi_not_connected, Toast.LENGTH_SHORT).show();
        }
    }

    public void updateDeviceList() {
        // Cleared first so that each call rebuilds the rows instead of appending duplicates.
        deviceListAdapter.clear();
        // CURRENT_DEVICES is a CopyOnWriteArrayList, so this loop walks a snapshot and does not
        // fail if a scan adds devices meanwhile.
        for (Device device : DevicesManager.CURRENT_DEVICES) {
            String name = device.getName() != null ? device.getName() : WiFiIPScanner.UNKNOWN;
            deviceListAdapter.add(name + "\n" + device.getIpAddress() + "  " + device.getMacAddress()
                    + "\n" + device.getManufacturer());
        }
    }
}
