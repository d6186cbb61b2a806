/*
 * Stores and reads small app state in the context's default SharedPreferences: the last SSID,
 * device lists kept as Gson JSON arrays under a key the caller passes, and an ad-removal flag.
 * Every writer calls apply(), so it returns before the value reaches disk, but later reads in the
 * same process already see it. Device lists round-trip: SaveDeviceList turns the list into JSON,
 * and GetDeviceList parses it back into a mutable ArrayList or returns null if that key was never
 * written.
 */
package com.jaldeto.wifiipscanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreferencesManager {
    /**
     * Private, so only SetLastSsid and GetLastSsid touch this entry.
     */
    private static final String KEY_LASTSSID = "LASTSSID";
    /**
     * Callers pass this key or the next one as the key argument of SaveDeviceList and
     * GetDeviceList.
     */
    public static final String KEY_SAVEDDEVICELIST = "SAVED_DEVICE_LIST";
    public static final String KEY_LASTDEVICELIST = "LAST_DEVICE_LIST";
    public static final String KEY_ADREMOVEPAIDSTATUS = "ADREMOVE_PAID_STATUS";

    public static void SetLastSsid(String ssid, Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_LASTSSID, ssid);
        editor.apply();
    }

    public static String GetLastSsid(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns WiFiIPScanner.UNKNOWN until an SSID has been stored.
        return pref.getString(KEY_LASTSSID, WiFiIPScanner.UNKNOWN);
    }

    public static void SaveDeviceList(List<Device> deviceList, Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        String serializedList = gson.toJson(deviceList);
        editor.putString(key, serializedList);
        editor.apply();
    }

    public static List<Device> GetDeviceList(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.contains(key)) {
            String serializedList = pref.getString(key, null);
            Device[] deviceListArray = new Gson().fromJson(serializedList, Device[].class);
            List<Device> deviceList = Arrays.asList(deviceListArray);
            // Copies the list because Arrays.asList returns a fixed-size view, so callers can then
            // add to or remove from the result.
            return new ArrayList<>(deviceList);
        }
        return null;
    }

    public static void SetAdRemovePaidStatus(Boolean status, Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // The Boolean is unboxed here, so status must not be null.
        editor.putBoolean(KEY_ADREMOVEPAIDSTATUS, status);
        editor.apply();
    }

    public static Boolean GetAdRemovePaidStatus(Context context) {
        Boolean adRemovePaidStatusDefault = true;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false while the flag has never been stored.
        return pref.getBoolean(KEY_ADREMOVEPAIDSTATUS,false);
    }

}
