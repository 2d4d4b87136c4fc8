/*
 * Builds request bodies for login, registration, password reset, verification codes, version
 * checks and notices, and sends them through the auth API. Each method fills a string-keyed map,
 * turns it into a JSON body with getJsonBody and passes the API call to transform. Callers
 * therefore receive only the unwrapped payload, or an error, on the main thread. The object keeps
 * no state between calls.
 */
package com.selbenex.seemore.model.repository

import android.os.Build

import com.selbenex.seemore.bean.LoginResultEntity
import com.selbenex.seemore.bean.NoticeEntity
import com.selbenex.seemore.bean.VersionEntity
import com.selbenex.seemore.model.retrofit.RetrofitHelper

import io.reactivex.Observable

object AuthRepository : BaseRepository() {
    fun login(
        username: String, password: String, latitude: Double?, longitude: Double?, regionId: Long
    ): Observable<LoginResultEntity> {
        // The map holds only non-null values, so optional inputs are left out of the JSON entirely
        // rather than sent as null.
        val map = HashMap<String, Any>()
        map["username"] = username
        map["password"] = password
        if (latitude != null) map["latitude"] = latitude
        if (longitude != null) map["longitude"] = longitude
        // A regionId of -1 means none was given, and the key is omitted. Any other value,
        // including 0, is sent.
        if (regionId != -1L) map["regionId"] = regionId
        map["device"] = "ANDROID"
        map["appVersion"] = 11
        map["phoneSysVersion"] = Build.VERSION.SDK_INT
        map["extra"] = "1"
        return transform(RetrofitHelper.authApi.login(getJsonBody(map)))
    }

    /**
     * Builds exactly the same fields as login but posts them to the authentication endpoint.
     */
    fun authentication(
        username: String, password: String, latitude: Double?, longitude: Double?, regionId: Long
    ): Observable<LoginResultEntity> {
        val map = HashMap<String, Any>()
        map["username"] = username
        map["password"] = password
        if (latitude != null) map["latitude"] = latitude
        if (longitude != null) map["longitude"] = longitude
        if (regionId != -1L) map["regionId"] = regionId
        map["device"] = "ANDROID"
        map["appVersion"] = 11
        map["phoneSysVersion"] = Build.VERSION.SDK_INT
        map["extra"] = "1"
        return transform(RetrofitHelper.authApi.authentication(getJsonBody(map)))
    }

    /**
     * Unlike login, this sends no location, region or extra field, and the result type is left as
     * Any.
     */
    fun refreshAuth(
        username: String, password: String
    ): Observable<Any> {
        val map = HashMap<String, Any>()
        map["username"] = username
        map["password"] = password
        map["device"] = "ANDROID"
        map["appVersion"] = 11
        map["phoneSysVersion"] = Build.VERSION.SDK_INT
        return transform(RetrofitHelper.authApi.refreshAuth(getJsonBody(map)))
    }

    fun register(username: String, password: String, code: String): Observable<String> {
        val map = HashMap<String, Any>()
        map["username"] = username
        map["password"] = password
        map["code"] = code
        map["extra"] = "1"

        return transform(RetrofitHelper.authApi.register(getJsonBody(map)))
    }

    /**
     * Sends only the three user fields, without the device and version fields that the login calls
     * add.
     */
    fun forgetPassword(
        username: String, password: String, code: String
    ): Observable<String> {
        val map = HashMap<String, Any>()
        map["username"] = username
        map["password"] = password
        map["code"] = code
        return transform(RetrofitHelper.authApi.forgetPassword(getJsonBody(map)))
    }

    fun refreshToken(): Observable<String> {
        return transform(RetrofitHelper.authApi.refreshToken())
    }

    fun getVerificationCode(phoneNumber: String, type: String): Observable<String> {
        val map = HashMap<String, Any>()
        map["phoneNumber"] = phoneNumber
        map["type"] = type
        return transform(RetrofitHelper.authApi.getVerificationCode(getJsonBody(map)))
    }

    /**
     * The platform is passed as a plain argument rather than in a JSON body.
     */
    fun checkVersion(): Observable<VersionEntity> = transform(
        RetrofitHelper.authApi.checkVersion("ANDROID")
    )

    fun notice(): Observable<NoticeEntity> = transform(
        RetrofitHelper.authApi.notice()
    )
}
