/*
 * Discovers hosts on the local Wi-Fi subnet and gathers details about them: addresses, MAC
 * addresses, hostnames, MAC vendors and the external IP. A caller sets the public UI fields, then
 * calls startIpScan; ScanIpTask walks the host numbers of the subnet in the background and
 * publishes each found Device to the UI thread. There each device goes into DevicesManager's
 * current list and, when its MAC is known, a GetMacVendorTask fills in its manufacturer. Finished
 * or cancelled scans are saved under KEY_LASTDEVICELIST through SharedPreferencesManager. Static
 * helpers read Wi-Fi, DHCP and ARP data for the scan and for callers.
 */
package com.jaldeto.wifiipscanner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Scanner {

    private static final String TAG = "Scanner";
    /**
     * Used by the tasks for system services and preference saving, so it must stay valid for as
     * long as any task runs.
     */
    private Context context;

    public Scanner(Context context) {
        this.context = context;
    }

    /**
     * Holds only the most recent scan; startIpScan replaces it, and stopIpScan and getIpScanStatus
     * act on that one task.
     */
    private AsyncTask scanIpTask;
    /**
     * Each vendor lookup is added here and stays until stopAllGetMacVendorTasks clears the list,
     * so it lists every lookup started since then, finished or not.
     */
    private List<GetMacVendorTask> getMacVendorTasks = new ArrayList<>();

    public static Scanner Instance;

    /**
     * UI targets that the tasks update. Each stays null until a caller assigns it; the update
     * helpers skip those that are null.
     */
    public NetworkClientFragment networkClientFragment;
    public ProgressBar scanProgressBar;
    public Button scanButton;
    public TextView externalIpTextView;

    /**
     * Parameters are the first three octets, such as "192.168.1", and the first and end host
     * numbers as decimal strings, such as "1" and "254".
     */
    public void startIpScan(String subnet, String start, String end) {
        scanIpTask = new ScanIpTask();
        ((ScanIpTask) scanIpTask).execute(subnet, start, end);
    }

    public void stopIpScan() {
        if (scanIpTask != null) {
            // Passing true lets the running thread be interrupted. The scan loop also checks
            // isCancelled before each host and leaves the loop once it is set.
            scanIpTask.cancel(true);
        }
    }

    public Boolean getIpScanStatus() {
        if (scanIpTask == null) return false;
        // Only RUNNING counts. A task that has finished or been cancelled reports false, and so
        // does one still PENDING.
        return scanIpTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Finds the MAC the kernel's ARP table holds for the given IP. Any read failure or no matching
     * row returns UNKNOWN.
     */
    public static String GetMacFromArpCache(String ip) {
        String mac = WiFiIPScanner.UNKNOWN;
        if (ip == null) {
            return mac;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader( new FileReader("/proc/net/arp"));
            String line;
            while ( ( line = br.readLine() ) != null ) {
                // Columns are split on runs of spaces: column 0 is the IP and column 3 the
                // hardware address. The header row splits as well, but its first column is never
                // an address, so it never matches.
                String[] splitted = line.split(" +");
                if ( ( splitted == null ) || ( splitted.length < 4 ) ) {
                    continue;
                }

                if ( ( ip.equals( splitted[0] ) ) ) {
                    String _mac = splitted[3];
                    // Each dot matches any one character, so this only checks the six-pair,
                    // colon-separated shape. If several rows match, the last one wins.
                    if ( _mac.matches("..:..:..:..:..:..") ) {
                        mac = _mac.toUpperCase().trim();
                    }
                }
            }
        } catch ( Exception e ) {
        } finally {
            try {
                if ( br != null ) {
                    br.close();
                }
            }
            catch ( IOException e ) { }
        }

        return mac;
    }

    /**
     * Returns the MAC that the Wi-Fi service reports for this device. When the service or the
     * connection info is missing, it returns UNKNOWN.
     */
    public static String GetMyDeviceMac(Context context) {
        String mac = WiFiIPScanner.UNKNOWN;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return mac;

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) return mac;

        mac = wifiInfo.getMacAddress();
        return mac;
    }

    public static String IntToIp(int ipaddr) {
        return ( ipaddr & 0xFF)  + "." +
                ((ipaddr >>>= 8) & 0xFF) + "." +
                ((ipaddr >>>= 8) & 0xFF) + "." +
                ( (ipaddr >>>= 8) & 0xFF) ;
    }

    /**
     * Takes the same lowest-byte-first order but keeps only the first three octets. For example,
     * 0x0101A8C0 gives "192.168.1", the subnet form that startIpScan expects.
     */
    public String getSubnetAddress(int ipAddress) {
        return String.format(
                "%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff));
    }

    /**
     * Despite the name, this returns true only when the currently active network is of Wi-Fi type.
     * It returns false with no active network, and also when Wi-Fi is on but another network is
     * active.
     */
    public static Boolean IsWifiEnabled(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) return false;

        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String GetSsid(Context context) {
        String SSID;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) return WiFiIPScanner.UNKNOWN;

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) return WiFiIPScanner.UNKNOWN;

            // A visible SSID is returned as the Wi-Fi service reports it, with no quotes stripped.
            // Quotes are stripped only in the hidden-network path below.
            if (!wifiInfo.getHiddenSSID()) return wifiInfo.getSSID();
            SSID = WiFiIPScanner.UNKNOWN;

            // Hidden network: look up the SSID among the configured networks
            List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
            // Any exception here, including one from a missing configuration list, falls through
            // to the catch and gives UNKNOWN.
            if (wifiConfigurations.size() < 1) return WiFiIPScanner.UNKNOWN;

            for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
                if (wifiConfiguration.networkId == wifiInfo.getNetworkId()) {
                    SSID = wifiConfiguration.SSID;
                    // Drops the first and last characters, the quotes around a configured SSID.
                    // For example, "\"Home\"" becomes "Home". If no networkId matches, UNKNOWN is
                    // returned.
                    SSID = SSID.substring(1, SSID.length() - 1);
                }
            }
        } catch (Exception e) {
            return WiFiIPScanner.UNKNOWN;
        }
        return SSID;
    }

    public static String GetGateway(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return WiFiIPScanner.UNKNOWN;

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null) return WiFiIPScanner.UNKNOWN;

        // dhcpInfo.gateway is a packed int, and IntToIp turns it into dotted form. ScanIpTask
        // compares this string with each candidate IP to tag the router.
        return IntToIp(dhcpInfo.gateway);
    }

    public static String GetLocalIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return WiFiIPScanner.UNKNOWN;

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null) return WiFiIPScanner.UNKNOWN;

        // This is the address ScanIpTask compares against to mark the "My device" entry.
        return IntToIp(dhcpInfo.ipAddress);
    }

    public void getExternalIp() {
        // The result is shown asynchronously in externalIpTextView. Nothing is returned to the
        // caller.
        new GetExternalIpTask().execute();
    }

    /**
     * Keeping the task in the list lets stopAllGetMacVendorTasks cancel it later.
     */
    public void getMacVendor(Device device) {
        GetMacVendorTask getMacVendorTask = new GetMacVendorTask();
        getMacVendorTasks.add(getMacVendorTask);
        getMacVendorTask.execute(device);
    }

    public void stopAllGetMacVendorTasks() {
        if (getMacVendorTasks.size() < 1) return;

        Log.d(TAG, "stopAllGetMacVendorTasks :: Start : Task count: " + getMacVendorTasks.size());
        try {
            for (GetMacVendorTask getMacVendorTask : getMacVendorTasks) {
                getMacVendorTask.cancel(true);
            }
            // The list is cleared only when every cancel call finishes without throwing.
            getMacVendorTasks.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "stopAllGetMacVendorTasks :: Done : Task count: " + getMacVendorTasks.size());
    }

    /**
     * Ping-based scan. The input is subnet, start and end strings; it publishes Device objects and
     * returns the full list of found devices.
     */
    private class ScanIpTask extends AsyncTask<String, Device, List<Device>> {
        /**
         * Written by the background thread and read by onProgressUpdate on the UI thread. Empty
         * publishProgress calls carry only this value.
         */
        int taskProgress;
        int ipScanRange;
        List<Device> resultDevices = new ArrayList<>();
        /**
         * Field initializers run when the task is constructed, so gateway and localIp are read
         * once per scan, not on each host.
         */
        String gateway = Scanner.GetGateway(context);
        String localIp = Scanner.GetLocalIp(context);

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "ScanIpTask :: Start");
            // Clears the shared current list before the scan starts, so the list shows only hosts
            // from this run.
            DevicesManager.clearCurrentList();
            updateList();
            taskProgress = 0;
            updateProgressBar(taskProgress);
            updateScanButton(true);
            resultDevices.clear();
        }

        @Override
        protected List<Device> doInBackground(String... params) {
            String subnet = "", startIp = "", endIp = "";

            // Returning null skips the save in onPostExecute. The button and progress bar are
            // still reset there.
            if (params.length != 3) return null;

            subnet = params[0];
            // The subnet must have exactly three dot-separated parts, such as "192.168.1". A full
            // four-part address is rejected.
            if (subnet.split("\\.").length != 3) return null;

            try {
                startIp = params[1];
                endIp = params[2];
                // Counts hosts from start to end inclusive. For example, start 1 and end 254 give
                // 254 - 0 = 254. Non-numeric input ends the scan with null.
                ipScanRange = Integer.parseInt(endIp) - (Integer.parseInt(startIp) - 1);
            } catch (Exception e) { return null; }

            // The loop stops before the end number itself, so with 1 and 254 it probes hosts 1 to
            // 253. The last progress value is then (int) 99.6 = 99, and onPostExecute sets 100.
            for (int nextIpFixed = Integer.parseInt(startIp); nextIpFixed < Integer.parseInt(endIp); nextIpFixed++) {
                // Progress is measured against the range. With start 1 and end 254, host 1 gives
                // 100 - (253/254)*100 = 0.39, cast to 0; host 200 gives 100 - (54/254)*100 = 78.7,
                // cast to 78.
                int progress = (int) (100.0 - ((double) (Integer.parseInt(endIp) - nextIpFixed) / ipScanRange) * 100.0);
                try {
                    taskProgress = progress;
                    // A call with no device only moves the progress bar, because onProgressUpdate
                    // skips the device part when the array is empty.
                    publishProgress();
                    if (!isCancelled()) {
                        String nextIp = subnet + "." + nextIpFixed; //ip to check//

                        // The gateway and the local device are added without any reachability
                        // probe. Only the other addresses are pinged.
                        if (nextIp.equalsIgnoreCase(gateway)) {
                            String mac = Scanner.GetMacFromArpCache(nextIp);
                            Device device = new Device("Gateway", mac, WiFiIPScanner.UNKNOWN, nextIp, Device.DEVICE_TYPE_ROUTER);
                            // Whether a saved device matches depends on Device.equals. A match
                            // makes the stored object replace the new one, keeping its saved
                            // details, and only its IP is updated.
                            if (DevicesManager.SAVED_DEVICES.contains(device)) {
                                device = DevicesManager.SAVED_DEVICES.get(DevicesManager.SAVED_DEVICES.indexOf(device));
                                device.setIpAddress(nextIp);
                            }
                            resultDevices.add(device);
                            publishProgress(device);
                        }
                        else if (nextIp.equalsIgnoreCase(localIp)) {
                            String mac = Scanner.GetMyDeviceMac(context);
                            // When the Wi-Fi service returns this fixed address instead of a real
                            // MAC, the ARP cache is tried as a second source.
                            if (mac.equalsIgnoreCase("02:00:00:00:00:00")) {
                                mac = Scanner.GetMacFromArpCache(nextIp);
                            }

                            Device device = new Device("My device",
                                    mac,
                                    WiFiIPScanner.UNKNOWN,
                                    nextIp,
                                    Device.DEVICE_TYPE_UNKNOWN);
                            if (DevicesManager.SAVED_DEVICES.contains(device)) {
                                device = DevicesManager.SAVED_DEVICES.get(DevicesManager.SAVED_DEVICES.indexOf(device));
                                device.setIpAddress(nextIp);
                            }
                            resultDevices.add(device);
                            publishProgress(device);
                        }
                        else {
                            InetAddress inetAddress = InetAddress.getByName(nextIp);
                            // Waits up to 500 ms per address. Over a 253-host range, unreachable
                            // hosts alone can take about two minutes.
                            if (inetAddress.isReachable(500)) {
                                Log.d(TAG, "ScanIpTask :: DoIn : " + nextIp + " is reachable");
                                String mac = Scanner.GetMacFromArpCache(nextIp);
                                String hostname = null;
                                Integer deviceType = Device.DEVICE_TYPE_UNKNOWN;
                                // A hostname is kept only when the lookup returns a name that
                                // differs from the IP text. Otherwise the device's name stays
                                // null.
                                if (!inetAddress.getHostName().equalsIgnoreCase(nextIp)) {
                                    hostname = inetAddress.getHostName();
                                }

                                Device device = new Device(hostname, mac, WiFiIPScanner.UNKNOWN, nextIp, deviceType);
                                if (DevicesManager.SAVED_DEVICES.contains(device)) {
                                    device = DevicesManager.SAVED_DEVICES.get(DevicesManager.SAVED_DEVICES.indexOf(device));
                                    device.setIpAddress(nextIp);
                                }
                                resultDevices.add(device);
                                publishProgress(device);
                            }
                        }
                    }
                    else {
                        Log.d(TAG, "ScanIpTask :: DoIn : cancelled");
                        break;
                    }
                }
                catch (UnknownHostException e) {
                    Log.d(TAG, "ScanIpTask :: DoIn : UnknownHostException e : " + e);
                    break;
                }
                catch (IOException e) {
                    Log.d(TAG, "ScanIpTask :: DoIn : IOException e : " + e);
                    break;
                }
            }
            return resultDevices;
        }

        @Override
        protected void onProgressUpdate(Device ... devices) {
            if (devices != null && devices.length >= 1) {
                Device device = devices[0];
                if (device != null) {
                    Log.d(TAG, "ScanIpTask :: Update : " + device.getName() + " " + device.getMacAddress() + " added.");
                    DevicesManager.addDeviceToCurrentList(device);
                    // A vendor lookup is started only for devices with a known MAC, because the
                    // MAC is the lookup key.
                    if (!device.getMacAddress().equals(WiFiIPScanner.UNKNOWN)) {
                        Scanner.this.getMacVendor(device);
                    }
                    updateList();
                }
            }
            // The bar only moves forward. A smaller value never lowers it.
            if (Scanner.this.scanProgressBar.getProgress() < taskProgress) {
                updateProgressBar(taskProgress);
            }
        }

        @Override
        protected void onCancelled(){
            updateScanButton(false);
            updateProgressBar(100);

            if (resultDevices.size() >= 1) {
                SharedPreferencesManager.SaveDeviceList(resultDevices, context, SharedPreferencesManager.KEY_LASTDEVICELIST);
            }
        }

        @Override
        protected void onPostExecute(List<Device> devices){
            updateScanButton(false);
            updateProgressBar(100);
            if (devices != null) {
                Log.d(TAG, "ScanIpTask :: Done : found " + devices.size());
                SharedPreferencesManager.SaveDeviceList(devices, context, SharedPreferencesManager.KEY_LASTDEVICELIST);
            }
        }

        /**
         * The same button serves to start and stop the scan, so its label reflects the running
         * state.
         */
        private void updateScanButton(Boolean showStopButton) {
            if (Scanner.this.scanButton == null) return;
            if (showStopButton) {
                Scanner.this.scanButton.setText("STOP");
            }
            else {
                Scanner.this.scanButton.setText("SCAN");
            }
        }

        private void updateProgressBar(int progress) {
            if (Scanner.this.scanProgressBar != null) {
                Scanner.this.scanProgressBar.setProgress(progress);
            }
        }

        private void updateList(){
            if (Scanner.this.networkClientFragment != null) {
                Scanner.this.networkClientFragment.updateDeviceList();
            }
        }
    }

    /**
     * Works like ScanIpTask, except that a host other than the gateway or this device counts as
     * present only if a TCP connection to one of the listed ports succeeds.
     */
    private class ScanIpPortTask extends AsyncTask<String, Device, List<Device>> {
        int taskProgress;
        int ipScanRange;
        List<Device> resultDevices = new ArrayList<>();
        String gateway = Scanner.GetGateway(context);
        String localIp = Scanner.GetLocalIp(context);
        /**
         * Probe ports. Each one costs up to 100 ms per host that does not answer.
         */
        Integer[] ports = new Integer[]{ 25, 53, 67, 68, 123 };


        @Override
        protected void onPreExecute() {
            Log.d(TAG, "ScanIpTask :: Start");
            DevicesManager.clearCurrentList();
            updateList();
            taskProgress = 0;
            updateProgressBar(taskProgress);
            updateScanButton(true);
            resultDevices.clear();
        }

        @Override
        protected List<Device> doInBackground(String... params) {
            String subnet = "", startIp = "", endIp = "";

            if (params.length != 3) return null;

            subnet = params[0];
            if (subnet.split("\\.").length != 3) return null;

            try {
                startIp = params[1];
                endIp = params[2];
                ipScanRange = Integer.parseInt(endIp) - (Integer.parseInt(startIp) - 1);
            } catch (Exception e) { return null; }

            for (int nextIpFixed = Integer.parseInt(startIp); nextIpFixed < Integer.parseInt(endIp); nextIpFixed++) {
                // Same progress formula as the ping scan: with start 1 and end 254, host 127 gives
                // 100 - (127/254)*100 = 50.
                int progress = (int) (100.0 - ((double) (Integer.parseInt(endIp) - nextIpFixed) / ipScanRange) * 100.0);
                try {
                    taskProgress = progress;
                    publishProgress();
                    if (!isCancelled()) {
                        String nextIp = subnet + "." + nextIpFixed; //ip to check//

                        if (nextIp.equalsIgnoreCase(gateway)) {
                            String mac = Scanner.GetMacFromArpCache(nextIp);
                            Device device = new Device("Gateway", mac, WiFiIPScanner.UNKNOWN, nextIp, Device.DEVICE_TYPE_ROUTER);
                            if (DevicesManager.SAVED_DEVICES.contains(device)) {
                                device = DevicesManager.SAVED_DEVICES.get(DevicesManager.SAVED_DEVICES.indexOf(device));
                                device.setIpAddress(nextIp);
                            }
                            resultDevices.add(device);
                            publishProgress(device);
                        }
                        else if (nextIp.equalsIgnoreCase(localIp)) {
                            String mac = Scanner.GetMyDeviceMac(context);
                            if (mac.equalsIgnoreCase("02:00:00:00:00:00")) {
                                mac = Scanner.GetMacFromArpCache(nextIp);
                            }

                            Device device = new Device("My device",
                                    mac,
                                    WiFiIPScanner.UNKNOWN,
                                    nextIp,
                                    Device.DEVICE_TYPE_UNKNOWN);
                            if (DevicesManager.SAVED_DEVICES.contains(device)) {
                                device = DevicesManager.SAVED_DEVICES.get(DevicesManager.SAVED_DEVICES.indexOf(device));
                                device.setIpAddress(nextIp);
                            }
                            resultDevices.add(device);
                            publishProgress(device);
                        }
                        else {
                            // A host counts as reachable if any of the probe ports accepts a connection
                            Boolean isReachable = false;
                            // All ports are tried even after one succeeds, so a silent host always
                            // costs the full five timeouts, about 500 ms.
                            for (Integer port : ports) {
                                if (isPortOpen(nextIp, port, 100)) {
                                    isReachable = true;
                                }
                            }

                            if (isReachable) {
                                Log.d(TAG, "ScanIpTask :: DoIn : " + nextIp + " is reachable");
                                String mac = Scanner.GetMacFromArpCache(nextIp);
                                // No reverse lookup is done here. Every found host is named
                                // UNKNOWN unless a saved device replaces it.
                                String hostname = WiFiIPScanner.UNKNOWN;
                                Integer deviceType = Device.DEVICE_TYPE_UNKNOWN;

                                Device device = new Device(hostname, mac, WiFiIPScanner.UNKNOWN, nextIp, deviceType);
                                if (DevicesManager.SAVED_DEVICES.contains(device)) {
                                    device = DevicesManager.SAVED_DEVICES.get(DevicesManager.SAVED_DEVICES.indexOf(device));
                                    device.setIpAddress(nextIp);
                                }
                                resultDevices.add(device);
                                publishProgress(device);
                            }
                        }
                    }
                    else {
                        Log.d(TAG, "ScanIpTask :: DoIn : cancelled");
                        break;
                    }
                }
                catch (Exception e) {
                    Log.d(TAG, "ScanIpTask :: DoIn : Error : " + e);
                    e.printStackTrace();
                    break;
                }
            }
            return resultDevices;
        }

        @Override
        protected void onProgressUpdate(Device ... devices) {
            if (devices != null && devices.length >= 1) {
                Device device = devices[0];
                if (device != null) {
                    Log.d(TAG, "ScanIpTask :: Update : " + device.getName() + " " + device.getMacAddress() + " added.");
                    DevicesManager.addDeviceToCurrentList(device);
                    if (!device.getMacAddress().equals(WiFiIPScanner.UNKNOWN)) {
                        Scanner.this.getMacVendor(device);
                    }
                    updateList();
                }
            }
            if (Scanner.this.scanProgressBar.getProgress() < taskProgress) {
                updateProgressBar(taskProgress);
            }
        }

        @Override
        protected void onCancelled(){
            updateScanButton(false);
            updateProgressBar(100);

            if (resultDevices.size() >= 1) {
                SharedPreferencesManager.SaveDeviceList(resultDevices, context, SharedPreferencesManager.KEY_LASTDEVICELIST);
            }
        }

        @Override
        protected void onPostExecute(List<Device> devices){
            updateScanButton(false);
            updateProgressBar(100);
            if (devices != null) {
                Log.d(TAG, "ScanIpTask :: Done : found " + devices.size());
                SharedPreferencesManager.SaveDeviceList(devices, context, SharedPreferencesManager.KEY_LASTDEVICELIST);
            }
        }

        /**
         * Returns true only if a connection completes within the timeout in milliseconds. Refusal,
         * timeout, or any other failure gives false.
         */
        private Boolean isPortOpen(String ipAddress, Integer port, Integer timeout) {
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(ipAddress, port), timeout);
                socket.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        private void updateScanButton(Boolean showStopButton) {
            if (Scanner.this.scanButton == null) return;
            if (showStopButton) {
                Scanner.this.scanButton.setText("STOP");
            }
            else {
                Scanner.this.scanButton.setText("SCAN");
            }
        }

        private void updateProgressBar(int progress) {
            if (Scanner.this.scanProgressBar != null) {
                Scanner.this.scanProgressBar.setProgress(progress);
            }
        }

        private void updateList(){
            if (Scanner.this.networkClientFragment != null) {
                Scanner.this.networkClientFragment.updateDeviceList();
            }
        }
    }

    /**
     * Fetches this network's public address from a JSON web service and writes it into
     * externalIpTextView.
     */
    private class GetExternalIpTask extends AsyncTask<Void, Void, String> {

        private String apiUri = "https://ip.seeip.org/json";

        @Override
        protected String doInBackground(Void... voids) {
            String externalIp = WiFiIPScanner.UNKNOWN;
            BufferedReader reader = null;
            try {
                URL url = new URL(apiUri);

                URLConnection urlConnection = url.openConnection();
                reader = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));
                // The whole response is joined into one string without line breaks before it is
                // parsed as a single JSON object.
                StringBuffer jsonString = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    jsonString.append(line);
                }

                JSONObject jsonObject = new JSONObject(jsonString.toString());
                // Expects a top-level "ip" string. A missing field or any network or parse error
                // leaves UNKNOWN as the result.
                externalIp = jsonObject.getString("ip");

            } catch (Exception e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return externalIp;
        }

        @Override
        protected void onPostExecute(String result) {
            // If no text view is set, the result is dropped and nothing is logged.
            if (externalIpTextView != null) {
                externalIpTextView.setText(result);
                Log.d(TAG, "GetExternalIp :: Done : IP: " + result);
            }
        }
    }

    /**
     * Looks up a device's manufacturer by its MAC address over HTTPS. It updates the Device in
     * place and saves the current list.
     */
    private class GetMacVendorTask extends AsyncTask<Device, Void, Device> {

        @Override
        protected Device doInBackground(Device... devices) {
            Device device = devices[0];
            BufferedReader reader = null;
            if (device == null) return null;

            // The MAC goes into the URL path exactly as stored, for example in upper case with
            // colons from the ARP cache.
            String apiUri = "https://mac2vendor.com/api/v4/mac/" + device.getMacAddress();
            String vendor = WiFiIPScanner.UNKNOWN;

            try {
                URL url = new URL(apiUri);

                URLConnection urlConnection = url.openConnection();
                reader = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));
                StringBuffer jsonString = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    jsonString.append(line);
                }

                JSONObject jsonObject = new JSONObject(jsonString.toString());
                JSONArray jsonArray = jsonObject.getJSONArray("payload");
                // The first payload entry with a "vendor" key wins. If none has one, the vendor
                // stays UNKNOWN.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.optJSONObject(i);
                    if (jo.has("vendor")) {
                        vendor = jo.getString("vendor");
                        break;
                    }
                }
                // The manufacturer is set on the same Device object that the current list holds,
                // so saving CURRENT_DEVICES stores it. If the request or parsing fails, this line
                // and the save are both skipped.
                device.setManufacturer(vendor);
                SharedPreferencesManager.SaveDeviceList(DevicesManager.CURRENT_DEVICES, context, SharedPreferencesManager.KEY_LASTDEVICELIST);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returns the input device, whether or not the lookup succeeded.
            return device;
        }

        @Override
        protected void onPostExecute(Device device) {
            // Refreshes the list so the new manufacturer shows. Because doInBackground changed the
            // Device in place, no further copy is needed.
            updateList();
            Log.d(TAG, "GetMacVendor :: Done : Vendor: " + device.getManufacturer() + "(" + device.getMacAddress() + ")");
        }

        private void updateList(){
            if (networkClientFragment != null) {
                networkClientFragment.updateDeviceList();
            }
        }
    }
}
