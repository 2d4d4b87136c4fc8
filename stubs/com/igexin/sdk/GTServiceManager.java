/* Stand-in written for this app, replacing Getui push's GTServiceManager: holds the application context of the
   push service (set by PushManager.initialize or by onCreate) and the hooks a push Service forwards its
   lifecycle to, which do nothing more here. */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class GTServiceManager {
    public static Context context;
    private static final GTServiceManager INSTANCE = new GTServiceManager();

    public static GTServiceManager getInstance() { return INSTANCE; }

    public void onCreate(Service service) { context = service.getApplicationContext(); }

    public int onStartCommand(Service service, Intent intent, int flags, int startId) { return Service.START_STICKY; }

    public IBinder onBind(Intent intent) { return null; }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
