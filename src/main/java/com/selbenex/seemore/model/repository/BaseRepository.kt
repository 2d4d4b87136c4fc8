/*
 * Gives every repository a shared way to unwrap server envelopes and to encode request bodies as
 * UTF-8 JSON. transform runs the request on the IO scheduler and delivers on the main thread. It
 * then turns the envelope's result code into either the data or an error.
 */
package com.selbenex.seemore.model.repository

import com.selbenex.seemore.bean.BaseEntity
import com.selbenex.seemore.model.exception.BusinessException
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

abstract class BaseRepository {
    protected fun <T> transform(observable: Observable<BaseEntity<T>>): Observable<T> {
        return observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { result ->
                val data = result.d
                val message = result.m
                // Because observeOn comes first, this mapping runs on the main thread. Code 200
                // with null data completes without emitting, so subscribers get onComplete but no
                // onNext.
                if (result.c == 200) {
                    if (data == null) Observable.empty() else Observable.just(data)
                } else if (result.c == 405) {
                    // 405: the login session has expired
                    Observable.error(BusinessException(405, "登录失效请重新登录"))
                } else {
                    // Any other code keeps the server's code and message, falling back to a fixed
                    // text when the message is null.
                    Observable.error(BusinessException(result.c, message ?: "未知错误"))
                }
            }
    }

    protected fun getJsonBody(params: Map<*, *>): RequestBody =
        JSONObject(params).toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

    private inline fun <reified T> getJsonBodyWithEntity(t: T): RequestBody {
        return Gson()
            .toJson(t, T::class.java)
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }
}
