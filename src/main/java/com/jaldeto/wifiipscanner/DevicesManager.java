package com.jaldeto.wifiipscanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device lists of this process: the saved devices, and the devices of the current (or last)
 * scan, which the screen shows. The current list is also saved from a vendor lookup's background
 * thread while a scan adds to it, so it is copied on write.
 */
public class DevicesManager {
    public static final List<Device> SAVED_DEVICES = new ArrayList<>();
    public static final List<Device> CURRENT_DEVICES = new CopyOnWriteArrayList<>();

    public static void clearCurrentList() {
        CURRENT_DEVICES.clear();
    }

    public static void addDeviceToCurrentList(Device device) {
        CURRENT_DEVICES.add(device);
    }

    public static void restoreSavedDeviceList(List<Device> deviceList) {
        SAVED_DEVICES.clear();
        SAVED_DEVICES.addAll(deviceList);
    }

    public static void restoreLastDeviceList(List<Device> deviceList) {
        CURRENT_DEVICES.clear();
        CURRENT_DEVICES.addAll(deviceList);
    }
}
