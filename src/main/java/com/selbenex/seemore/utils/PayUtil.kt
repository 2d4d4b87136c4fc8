/*
 * Starts a payment through either WeChat or Alipay, each time by first fetching signed order data
 * from PayRepository and then passing it to that vendor's SDK. On the WeChat path, getWxOrder
 * passes the returned JsonObject to wxPay, which registers the app id, checks that WeChat can pay,
 * and sends a PayReq built from the JSON fields. On the Alipay path, aliPay runs PayTask.payV2 off
 * the main thread and turns its resultStatus into a toast on the main thread. The object holds no
 * state.
 */
package com.selbenex.seemore.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.model.repository.PayRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The Disposables returned by the subscribe calls below are not kept, and this annotation silences
 * lint's unused-result warning for them.
 */
@SuppressLint("CheckResult")
object PayUtil {
    /**
     * 获取微信订单
     */
    fun getWxOrder(context: Context?, order: String) {
        // A null payload reaching next is dropped without any message, while any error shows one
        // failure toast.
        PayRepository.weChatPay(order)
                .subscribe(object : MySubscriber<JsonObject>() {
                    override fun next(data: JsonObject?) {
                        data?.let {
                            wxPay(context, it)
                        }
                    }

                    override fun error(error: Throwable) {
                        ToastUtils.showLong("支付失败")
                    }
                })
    }

    /**
     * 调用微信支付
     */
    fun wxPay(context: Context?, request: JsonObject) {
        // With no context there is nothing to create the API from, so the method returns without a
        // toast.
        if (context == null) {
            return
        }
        val api = WXAPIFactory.createWXAPI(context, request["appid"].asString, false)
        api.registerApp(request["appid"].asString)
        // It needs both an installed WeChat and a supported API level of at least
        // PAY_SUPPORTED_SDK_INT, and either failure shows the same install prompt.
        if (!api.isWXAppInstalled || api.wxAppSupportAPI < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            ToastUtils.showShort("请先安装微信")
            return
        }
        // Each field is copied from a fixed JSON key such as "noncestr" or "partnerid", so the
        // server response must use exactly these names.
        val req = PayReq()
        req.appId = request["appid"].asString
        req.nonceStr = request["noncestr"].asString
        req.packageValue = request["package"].asString
        req.partnerId = request["partnerid"].asString
        req.prepayId = request["prepayid"].asString
        req.sign = request["sign"].asString
        req.timeStamp = request["timestamp"].asString
        // sendReq only hands the request to WeChat, and the payment outcome is not returned to
        // this method.
        api.sendReq(req)
    }

    /**
     * 调用支付宝支付
     */
    fun aliPay(activity: Activity?, order: String, paySuccess:() -> Unit) {
        PayRepository.aliPay(order)
                .subscribe(object : MySubscriber<String>() {
                    override fun next(data: String?) {
                        data?.let {
                            // payV2 blocks until the user finishes, so it runs on the io
                            // scheduler, and its result map is then observed on the main thread
                            // for the toasts.
                            Observable.create<Map<String, String>> { it.onNext(PayTask(activity).payV2(data, true)) }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        // Only "9000" shows the success toast and calls
                                        // paySuccess, and "8000" and "6004" share one message. A
                                        // missing status gives null, which falls to the else
                                        // branch and shows the failure toast.
                                        when (it["resultStatus"]) {
                                            "9000" -> {
                                                ToastUtils.showShort("支付成功")
                                                paySuccess()
                                            }
                                            "8000" -> ToastUtils.showLong("未获取到结果")
                                            "4000" -> ToastUtils.showLong("支付失败")
                                            "6001" -> ToastUtils.showShort("支付取消")
                                            "6002" -> ToastUtils.showShort("网络连接出错")
                                            "6004" -> ToastUtils.showLong("未获取到结果")
                                            else -> ToastUtils.showLong("支付失败")
                                        }
                                    }, {
                                        // Reached when payV2 or the create block throws, and it
                                        // does not call paySuccess.
                                        ToastUtils.showLong("支付失败")
                                    })
                        }
                    }

                    override fun error(error: Throwable) {
                        ToastUtils.showLong("支付失败")
                    }
                })
    }
}
