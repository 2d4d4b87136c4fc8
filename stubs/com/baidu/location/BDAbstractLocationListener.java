/* Stand-in written for this app, replacing Baidu location's BDAbstractLocationListener: receives the fixes of a
   LocationClient (on the main thread). */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);

    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
