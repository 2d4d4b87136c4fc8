/*
 * Adds the saved token to requests flagged by a user-check header and defaults Content-Type to
 * JSON. It saves any non-blank Authorization header from a response, so later requests send it.
 */
package com.selbenex.seemore.model.retrofit

import com.blankj.utilcode.util.SPUtils

import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest = request.newBuilder()

        if (request.header("user-check")?.toBoolean() == true) { //根据user-check判断是否需要token
            // Falls back to "1" when no token has been saved.
            val token = SPUtils.getInstance().getString("TOKEN", "1")
            newRequest.header("Authorization", token)
        }
        // The marker is stripped whether or not it was true.
        newRequest.removeHeader("user-check")

        if (request.header("Content-Type").isNullOrEmpty()) {
            newRequest.header("Content-Type", "application/json; charset=utf-8")
        }

        val response = chain.proceed(newRequest.build())
        response.header("Authorization")?.let {
            if (it.isNotBlank()) {
                SPUtils.getInstance().put("TOKEN", it)
            }
        }
        return response
    }
}
