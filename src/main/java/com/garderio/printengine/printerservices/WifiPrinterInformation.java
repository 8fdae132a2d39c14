/*
 * Adds the network endpoint of a Wi-Fi printer (address, port, SSID and a Wi-Fi Direct flag) to
 * the base printer record, plus a toString that lists them for logging.
 */
package com.garderio.printengine.printerservices;

public class WifiPrinterInformation extends PrinterInformation {

    public String ipAddress;
    public boolean wifiDirect;
    public int port;
    public String ssid;

    public WifiPrinterInformation() { }

    public String getIpAddress() {
        return ipAddress;
    }
    public int getPort() { return port; }
    public String getSsid() {
        return ssid;
    }
    public boolean isWifiDirect() {
        return wifiDirect;
    }

    public void setIpAddress(String ipAddress) {
        // Assigns unless the stored address already equals the new one ignoring case, in which
        // case the old spelling is kept; a null argument over a non-null value is stored.
        if (this.ipAddress == null || !this.ipAddress.equalsIgnoreCase(ipAddress)) {
            this.ipAddress = ipAddress;
        }
    }
    public void setIsWifiDirect(boolean wifiDirect) {
        if (this.wifiDirect != wifiDirect) {
            this.wifiDirect = wifiDirect;
        }
    }
    
    public void setPort(int port) { if (this.port != port) { this.port = port; }}

    /**
     * Same case-insensitive rule as setIpAddress.
     */
    public void setSsid(String ssid) { if (this.ssid == null || !this.ssid.equalsIgnoreCase(ssid)) { this.ssid = ssid; }}

    @Override
    public String toString() {
        return String.format("%s, Name: %s, DriverName: %s, SSID: %s, IpAddress: %s, Port: %s, WifiDirect: %s",
                this.getClass().getName(), getName(), getDriverName(), getSsid(), getIpAddress(), getPort(), isWifiDirect());
    }
}
