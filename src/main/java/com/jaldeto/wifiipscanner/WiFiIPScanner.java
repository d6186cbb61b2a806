/*
 * Runs once per process before any activity starts. It builds the shared Scanner singleton and
 * starts an external IP lookup only when WiFi is on. It then reloads the saved and last-seen
 * device lists from preferences into DevicesManager. Static getters return AdMob app and ad unit
 * IDs, choosing each by the BUILD_RELEASE constant.
 */
package com.jaldeto.wifiipscanner;

import android.app.Application;

import java.util.List;

public class WiFiIPScanner extends Application {

    public static final String UNKNOWN = "<UNKNOWN>";

    /**
     * Chooses which of the two ID strings each AdMob getter below returns.
     */
    private static final Boolean BUILD_RELEASE = true;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else uses Scanner.Instance, and given the application context so it
        // holds no activity.
        Scanner.Instance = new Scanner(getApplicationContext());
        if (Scanner.IsWifiEnabled(this.getApplicationContext())) {
            Scanner.Instance.getExternalIp();
        }

        List<Device> savedDeviceList = SharedPreferencesManager.GetDeviceList(getApplicationContext(),SharedPreferencesManager.KEY_SAVEDDEVICELIST);
        // Null means this key was never written, for example on first launch, so nothing is
        // restored.
        if (savedDeviceList != null) {
            DevicesManager.restoreSavedDeviceList(savedDeviceList);
        }

        List<Device> lastDeviceList = SharedPreferencesManager.GetDeviceList(getApplicationContext(),SharedPreferencesManager.KEY_LASTDEVICELIST);
        if (lastDeviceList != null) {
            DevicesManager.restoreLastDeviceList(lastDeviceList);
        }
    }

    /**
     * The banner and interstitial getters below follow the same choice on BUILD_RELEASE.
     */
    public static String GetAdMobAppId(){
        if(BUILD_RELEASE) {
            return "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX" ;
        }
        else {
            return  "ca-app-pub-3940256099942544~3347511713";
        }
    }

    public static String GetAdMobBannerAdId(){
        if(BUILD_RELEASE) {
            return "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;
        }
        else {
            return  "ca-app-pub-3940256099942544/6300978111";
        }
    }

    public static String GetAdMobInterstitialAdId(){
        if(BUILD_RELEASE) {
            return "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY" ;
        }
        else {
            return  "ca-app-pub-3940256099942544/1033173712";
        }
    }

}
