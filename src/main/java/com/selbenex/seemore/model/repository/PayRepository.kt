/*
 * Stateless singleton that asks the pay API for payment data by order number. One provider's
 * result comes back as a String and the other's as a raw JsonObject, each through the inherited
 * transform.
 */
package com.selbenex.seemore.model.repository

import com.selbenex.seemore.model.retrofit.RetrofitHelper
import com.google.gson.JsonObject
import io.reactivex.Observable

object PayRepository : BaseRepository() {

    /**
     * 支付宝
     * */
    fun aliPay(orderNumber: String): Observable<String> {
        return transform(RetrofitHelper.payApi.aliPay(orderNumber))
    }

    /**
     * 微信
     * */
    fun weChatPay(orderNumber: String): Observable<JsonObject> {
        return transform(RetrofitHelper.payApi.weChatPay(orderNumber))
    }

}
