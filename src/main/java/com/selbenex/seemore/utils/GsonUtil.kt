/*
 * Holds one lazily created Gson that callers such as LimitUtil share, plus reified helpers in
 * which fromJson returns null for null or empty input.
 */
package com.selbenex.seemore.utils

import com.google.gson.Gson

object GsonUtil {

    val gson: Gson by lazy {
        Gson()
    }

    private inline fun <reified T> toJson(src: T): String = GsonUtil.gson.toJson(src, T::class.java)

    private inline fun <reified T> fromJson(str: String?): T? {
        if (str.isNullOrEmpty()) return null
        return GsonUtil.gson.fromJson(str, T::class.java)
    }
}
