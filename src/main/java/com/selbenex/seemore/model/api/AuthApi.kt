/*
 * Declares the Retrofit endpoints for account access: sign-up, login, password reset, SMS
 * verification codes, token refresh, notices and version checks. Each method carries an absolute
 * URL, so Retrofit sends the request there whatever base URL it was built with. Each returns an
 * RxJava Observable of the BaseEntity envelope, and the request goes out only when that Observable
 * is subscribed. Only authentication and refreshAuth add the user-check header; the other calls go
 * out without it.
 */
package com.selbenex.seemore.model.api

import com.selbenex.seemore.bean.BaseEntity
import com.selbenex.seemore.bean.LoginResultEntity
import com.selbenex.seemore.bean.NoticeEntity
import com.selbenex.seemore.bean.VersionEntity

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Callers build each RequestBody themselves, including its media type, and the interface passes it
 * on unchanged.
 */
interface AuthApi {
    @Headers("user-check:true")
    @POST("https://api.app.example/auth/authentication")
    fun authentication(
        @Body params: RequestBody
    ): Observable<BaseEntity<LoginResultEntity>>

    // 注册
    @POST("https://api.app.example/auth/register")
    fun register(
        @Body params: RequestBody
    ): Observable<BaseEntity<String>>

    // 登录
    @POST("https://api.app.example/auth/login")
    fun login(
        @Body params: RequestBody
    ): Observable<BaseEntity<LoginResultEntity>>

    // 忘记密码
    @POST("https://api.app.example/auth/forget")
    fun forgetPassword(
        @Body params: RequestBody
    ): Observable<BaseEntity<String>>

    //获取短信验证码
    @POST("https://api.app.example/v1/verification/get")
    fun getVerificationCode(
        @Body params: RequestBody
    ): Observable<BaseEntity<String>>

    // 刷新 token 接口
    @GET("https://api.app.example/auth/refresh")
    fun refreshToken(): Observable<BaseEntity<String>>

    // 获取公告
    @POST("https://api.app.example/auth/notice")
    fun notice(): Observable<BaseEntity<NoticeEntity>>

    /**
     * refreshAuth declares its result as BaseEntity<Any>, so no typed payload comes back and
     * callers can rely only on the envelope.
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/auth/refreshAuth")
    fun refreshAuth(
        @Body params: RequestBody
    ): Observable<BaseEntity<Any>>

    // 版本更新
    @GET("https://api.app.example/v1/versions/info")
    fun checkVersion(
        @Query("phoneSys") system: String
    ): Observable<BaseEntity<VersionEntity>>
}
