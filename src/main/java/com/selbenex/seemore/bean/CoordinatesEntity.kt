/*
 * A polygon vertex; latLng builds a new Baidu LatLng from both coordinates on every read.
 */
package com.selbenex.seemore.bean

import com.baidu.mapapi.model.LatLng

/**
 * 多边形的一个顶点
 */
data class CoordinatesEntity(val latitude: Double = 0.0, val longitude: Double = 0.0) {
    val latLng: LatLng
        get() = LatLng(latitude, longitude)
}
