/*
 * A bare Android Service that forwards each lifecycle callback it overrides to the Getui
 * GTServiceManager singleton.
 */
package com.selbenex.seemore.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.igexin.sdk.GTServiceManager

/**
 * 个推的用户推送服务，生命周期都交给 GTServiceManager
 */
class SeeMorePushService : Service() {

    override fun onCreate() {
        super.onCreate()
        GTServiceManager.getInstance().onCreate(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // The restart mode returned to the system comes from GTServiceManager, not from the base
        // Service result.
        return GTServiceManager.getInstance().onStartCommand(this, intent, flags, startId)
    }

    /**
     * Binding is also handled by the manager, which supplies the IBinder or null.
     */
    override fun onBind(intent: Intent?): IBinder? = GTServiceManager.getInstance().onBind(intent)

    override fun onDestroy() {
        super.onDestroy()
        GTServiceManager.getInstance().onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        GTServiceManager.getInstance().onLowMemory()
    }
}
