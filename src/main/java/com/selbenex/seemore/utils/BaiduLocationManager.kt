/*
 * Wraps a Baidu LocationClient so that location requests fire once and their results go to queued
 * callbacks. initLocation must run first to create, configure and start the client. getLocation
 * then queues a callback and sends a request only when none is pending, so callers arriving
 * meanwhile share one result. When the result arrives, every queued callback receives it; a null
 * result gives them the previous lastLocation instead.
 */
package com.selbenex.seemore.utils

import android.app.Application

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.model.LatLng

import kotlin.reflect.KFunction

object BaiduLocationManager {
    lateinit var locationClient: LocationClient

    /**
     * True while a request is pending; cleared when a result arrives or when a request fails to
     * start.
     */
    private var onLocation = false
    var lastLocation: BDLocation? = null
    /**
     * Each callback is cast to (BDLocation?) -> Unit when invoked, so it must take a single
     * nullable BDLocation.
     */
    var useLocation = arrayListOf<KFunction<Unit>>()
    fun initLocation(application: Application) {
        locationClient = LocationClient(application)
        locationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                onLocation = false
                // A callback may queue a new request while these run: it waits in the emptied list.
                val queued = ArrayList(useLocation).also { useLocation.clear() }
                if (location == null) {
                    queued.forEach {
                        (it as (BDLocation?) -> Unit).invoke(lastLocation)
                    }
                } else {
                    lastLocation = location
                    queued.forEach {
                        (it as (BDLocation?) -> Unit).invoke(location)
                    }
                }
            }

            override fun onLocDiagnosticMessage(locType: Int, diagnosticType: Int, diagnosticMessage: String?) {
            }
        })
        val option = LocationClientOption()
        option.setCoorType("bd09ll")
        option.scanSpan = 0
        option.setIsNeedAddress(true)
        locationClient.setLocOption(option)
        /**
         * 开始定位
         */
        locationClient.start()
    }

    /**
     * 使用百度地图的方式获取当前定位信息
     * 在拿到定位之后会调用UseLocation(方法)继续执行后续的方法
     */
    fun getLocation(method: KFunction<Unit>): Boolean {
        // The callback is queued even if a request is already pending, and is served by that
        // pending result.
        useLocation.add(method)
        if (!onLocation) {
            onLocation = true
            val result = locationClient.requestLocation()
            // 这些返回值表示定位请求未能发起
            if (result == 1 ||
                result == 2 ||
                result == 6
            ) {
                // The flag is reset so the next call retries, but this callback stays queued and
                // runs on a later result.
                onLocation = false
                return false
            }
        }
        return true
    }

    val lastLatlng: LatLng get() {
        // Falls back to 0.0, 0.0 when no location has been received yet.
        return LatLng(lastLocation?.latitude ?: 0.0, lastLocation?.longitude ?: 0.0)
    }

}
