/*
 * Requests payment data for an order number from two GET endpoints, both with the user-check
 * header. aliPay yields a String payload, while weChatPay yields a raw Gson JsonObject whose
 * fields callers must read by key.
 */
package com.selbenex.seemore.model.api

import com.selbenex.seemore.bean.BaseEntity
import com.google.gson.JsonObject

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface PayApi {
    // 获取支付宝支付信息
    @Headers("user-check:true")
    @GET("https://api.app.example/alipay/placeAnOrder")
    fun aliPay(
        @Query("orderNo") orderNo: String
    ): Observable<BaseEntity<String>>

    // 获取微信支付信息
    @Headers("user-check:true")
    @GET("https://api.app.example/wechart/placeAnOrder")
    fun weChatPay(@Query("orderNo") orderNo: String): Observable<BaseEntity<JsonObject>>

}
