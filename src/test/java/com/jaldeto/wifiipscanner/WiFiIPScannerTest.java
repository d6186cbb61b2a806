package com.jaldeto.wifiipscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the app does, each run from its start: the Application, then the launcher screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWifiApp.class)
public class WiFiIPScannerTest {
    /**
     * The tail of this phone's row: its IP, its MAC, and the vendor the stub service gives for
     * that MAC's prefix, a name whose comma the stub's quoted-field parsing must keep.
     */
    private static final String MY_DEVICE = "127.0.0.2  " + TestWifiApp.MAC + "\nGoogle, Inc.";

    /** A phone that kept a saved and a last device list from an earlier run. */
    public static class KeptListsApp extends TestWifiApp {
        @Override
        public void onCreate() {
            // Written before super.onCreate, so the lists are already stored when the app starts,
            // as on a phone that ran before. The saved Pixel has this phone's MAC but another IP.
            SharedPreferencesManager.SaveDeviceList(Arrays.asList(new Device("Pixel", TestWifiApp.MAC,
                    "Google, Inc.", "127.0.0.77", Device.DEVICE_TYPE_UNKNOWN)), this, SharedPreferencesManager.KEY_SAVEDDEVICELIST);
            SharedPreferencesManager.SaveDeviceList(Arrays.asList(new Device("Printer", "00:D0:EF:00:00:01",
                    "IGT", "127.0.0.9", Device.DEVICE_TYPE_UNKNOWN)), this, SharedPreferencesManager.KEY_LASTDEVICELIST);
            super.onCreate();
        }
    }

    /**
     * A phone whose active network is mobile, like -Dwifi.off=true but fixed for the tests that
     * name it.
     */
    public static class NoWifiApp extends TestWifiApp {
        @Override
        boolean wifiActive() {
            return false;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Null when no last list was ever saved, and empty after an empty list was saved.
     */
    private List<Device> lastDevices() {
        return SharedPreferencesManager.GetDeviceList(context, SharedPreferencesManager.KEY_LASTDEVICELIST);
    }

    @Test
    @Config(application = KeptListsApp.class)
    public void startRestoresTheKeptListsAndShowsTheLastDevices() {
        Screen screen = new Screen();
        assertEquals("Pixel", DevicesManager.SAVED_DEVICES.get(0).getName());
        // Only the last list becomes rows at start. The saved Pixel is restored but not shown.
        assertEquals(Arrays.asList("Printer\n127.0.0.9  00:D0:EF:00:00:01\nIGT"), screen.rows());
    }

    @Test
    public void screenShowsTheNetworkFactsAndTheExternalIp() {
        Screen screen = new Screen();
        // The SSID keeps the quotes the connection info carries.
        assertEquals("SSID: \"HomeNet\"", screen.text(R.id.ssid));
        assertEquals("My IP: 127.0.0.2", screen.text(R.id.local_ip));
        assertEquals("Gateway: 127.0.0.1", screen.text(R.id.gateway));
        // The stub's /json replies with the caller's address, which over loopback is 127.0.0.1. It
        // arrives later, from the background.
        screen.waitUntil(() -> screen.text(R.id.external_ip).equals("127.0.0.1"));
    }

    @Test
    public void scanListsTheGatewayThisDeviceAndOtherHostsAndSavesThem() {
        Screen screen = new Screen();
        screen.tapScan(false);
        assertEquals("STOP", screen.scanButton().getText().toString());
        screen.waitUntil(() -> screen.scanButton().getText().toString().equals("SCAN"));

        List<String> rows = screen.rows();
        // One row per address from .1 to .254, even where nothing is known: row 0 is the gateway,
        // row 1 this phone.
        assertEquals(254, rows.size());
        assertEquals("Gateway\n127.0.0.1  <UNKNOWN>\n<UNKNOWN>", rows.get(0));
        assertTrue(rows.get(1).startsWith("My device\n127.0.0.2  " + TestWifiApp.MAC));
        assertEquals("printer\n127.0.0.3  <UNKNOWN>\n<UNKNOWN>", rows.get(2));
        assertEquals("<UNKNOWN>\n127.0.0.254  <UNKNOWN>\n<UNKNOWN>", rows.get(253));
        assertEquals(100, Scanner.Instance.scanProgressBar.getProgress());
        // Everything shown is also saved as the last list.
        assertEquals(254, lastDevices().size());
    }

    @Test
    public void stopEndsTheScanAndKeepsWhatWasFound() throws InterruptedException {
        Screen screen = new Screen();
        screen.tapScan(false);
        // Lets the scan get partway, so the checks below find some rows but not all 254.
        Thread.sleep(20);
        screen.tapScan(true);

        List<String> rows = screen.rows();
        assertTrue(rows.size() > 0 && rows.size() < 254);
        // the host being probed when STOP came is saved, though its row is no longer published
        List<Device> saved = lastDevices();
        assertTrue(saved.size() == rows.size() || saved.size() == rows.size() + 1);
        // Saved devices keep the row order: the last row's IP is the IP at that index in the saved
        // list.
        assertTrue(rows.get(rows.size() - 1).contains("\n" + saved.get(rows.size() - 1).getIpAddress() + "  "));
        assertFalse(Scanner.Instance.getIpScanStatus());
    }

    @Test
    public void vendorOfThisDeviceShowsAndIsSaved() {
        Screen screen = new Screen();
        screen.tapScan(true);
        // Vendor lookups run as AsyncTasks. This waits until they end before row 1 is read.
        screen.waitForBackgroundTasks();
        assertEquals("My device\n" + MY_DEVICE, screen.rows().get(1));
        assertEquals("Google, Inc.", lastDevices().get(1).getManufacturer());
    }

    @Test
    @Config(application = KeptListsApp.class)
    public void savedDeviceFoundAgainKeepsItsDetailsWithItsNewIp() {
        Screen screen = new Screen();
        screen.tapScan(true);
        assertEquals("Pixel\n" + MY_DEVICE, screen.rows().get(1));
        assertEquals("Pixel", lastDevices().get(1).getName());
    }

    @Test
    @Config(application = NoWifiApp.class)
    public void withoutWifiNoLookupIsMadeAndScanStartsNothing() {
        Screen screen = new Screen();
        screen.tapScan(false);
        assertEquals("Wi-Fi is not connected", ShadowToast.getTextOfLatestToast());
        assertFalse(Scanner.Instance.getIpScanStatus());
        // Even after all queued background tasks end, the external IP stays unknown, so no lookup
        // was made.
        screen.waitForBackgroundTasks();
        assertEquals("<UNKNOWN>", screen.text(R.id.external_ip));
        assertNull(lastDevices());
    }

    @Test
    public void keptValuesReadBackAsTheyWereSet() {
        // Read before anything was set, the SSID comes back as WiFiIPScanner.UNKNOWN.
        assertEquals(WiFiIPScanner.UNKNOWN, SharedPreferencesManager.GetLastSsid(context));
        SharedPreferencesManager.SetLastSsid("HomeNet", context);
        assertEquals("HomeNet", SharedPreferencesManager.GetLastSsid(context));
        assertNull(lastDevices());
        SharedPreferencesManager.SaveDeviceList(new ArrayList<>(), context, SharedPreferencesManager.KEY_LASTDEVICELIST);
        // A saved empty list reads back as empty, not as the null of a list never saved.
        assertEquals(0, lastDevices().size());
        assertFalse(SharedPreferencesManager.GetAdRemovePaidStatus(context));
        SharedPreferencesManager.SetAdRemovePaidStatus(true, context);
        assertTrue(SharedPreferencesManager.GetAdRemovePaidStatus(context));
    }

    @Test
    public void hiddenSsidIsTakenUnquotedFromTheConfiguredNetwork() {
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"Attic\"";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        wifiInfo.setHiddenSSID(true);
        // Marks the connection hidden and ties it to the configuration just added, whose SSID is
        // quoted.
        shadowOf(wifiInfo).setNetworkId(wifiManager.addNetwork(configuration));
        assertEquals("Attic", Scanner.GetSsid(context));
    }

    @Test
    public void scanOfABadSubnetSavesNothingAndAnUnknownVendorStaysUnknown() {
        Screen screen = new Screen();
        // Called directly with a two-part subnet instead of through the button.
        Scanner.Instance.startIpScan("127.0", "1", "255");
        screen.waitForBackgroundTasks();
        assertNull(lastDevices());

        // The starting manufacturer "-" must be replaced. When the stub has no entry for the MAC's
        // first six hex digits, it returns an empty payload.
        Device device = new Device(null, "FE:00:00:00:00:01", "-", "127.0.0.5", Device.DEVICE_TYPE_UNKNOWN);
        Scanner.Instance.getMacVendor(device);
        screen.waitForBackgroundTasks();
        assertEquals("<UNKNOWN>", device.getManufacturer());
    }
}
