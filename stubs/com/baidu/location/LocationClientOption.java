/* Stand-in written for this app, replacing Baidu location's LocationClientOption: the options the app sets on
   its LocationClient (coordinate type, scan span, whether the address is wanted). */
package com.baidu.location;

public class LocationClientOption {
    private int scanSpan;
    private boolean needAddress;

    /** The stand-in reports the configured position as it is, in any coordinate type. */
    public void setCoorType(String coorType) { }
    public int getScanSpan() { return scanSpan; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public boolean isNeedAddress() { return needAddress; }
}
