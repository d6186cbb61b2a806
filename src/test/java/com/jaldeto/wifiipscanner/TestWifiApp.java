package com.jaldeto.wifiipscanner;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.WebServices;

/**
 * The Application on a phone whose Wi-Fi Robolectric's shadows stand in for, set up before
 * WiFiIPScanner.onCreate: -Dwifi.ssid, -Dwifi.ip, -Dwifi.mac and -Dwifi.gateway (loopback by default),
 * and -Dwifi.off=true for a phone whose active network is not Wi-Fi. The web stand-ins are started
 * first.
 */
public class TestWifiApp extends WiFiIPScanner {
    static final String SSID = System.getProperty("wifi.ssid", "HomeNet");
    static final String IP = System.getProperty("wifi.ip", "127.0.0.2");
    static final String MAC = System.getProperty("wifi.mac", "3C:5A:B4:01:02:03");
    static final String GATEWAY = System.getProperty("wifi.gateway", "127.0.0.1");

    @Override
    public void onCreate() {
        try {
            WebServices.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Robolectric keeps static fields from test to test; a new process starts with empty lists
        DevicesManager.SAVED_DEVICES.clear();
        DevicesManager.clearCurrentList();

        int networkType = wifiActive() ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        shadowOf(getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(SSID);
        shadowOf(wifiInfo).setMacAddress(MAC);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = toInt(IP);
        dhcpInfo.gateway = toInt(GATEWAY);
        WifiManager wifiManager = getSystemService(WifiManager.class);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        super.onCreate();
    }

    boolean wifiActive() {
        return !Boolean.getBoolean("wifi.off");
    }

    /** DhcpInfo keeps an address low byte first. */
    private static int toInt(String ip) {
        String[] bytes = ip.split("\\.");
        int address = 0;
        for (int i = 3; i >= 0; i--) {
            address = address << 8 | Integer.parseInt(bytes[i]);
        }
        return address;
    }
}
