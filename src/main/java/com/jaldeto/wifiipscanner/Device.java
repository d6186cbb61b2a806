package com.jaldeto.wifiipscanner;

/**
 * A host found on the network. Two devices are the same device when their MAC addresses are equal,
 * so a saved device found again keeps its saved details. Stored as JSON by Gson.
 */
public class Device {
    public static final Integer DEVICE_TYPE_UNKNOWN = 0;
    public static final Integer DEVICE_TYPE_ROUTER = 1;

    private String name;
    private String macAddress;
    private String manufacturer;
    private String ipAddress;
    private Integer type;

    public Device(String name, String macAddress, String manufacturer, String ipAddress, Integer type) {
        this.name = name;
        this.macAddress = macAddress;
        this.manufacturer = manufacturer;
        this.ipAddress = ipAddress;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Device)) return false;
        return macAddress != null && macAddress.equalsIgnoreCase(((Device) o).macAddress);
    }

    @Override
    public int hashCode() {
        return macAddress == null ? 0 : macAddress.toUpperCase().hashCode();
    }
}
