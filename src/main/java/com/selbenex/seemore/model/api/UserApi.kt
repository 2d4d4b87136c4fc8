/*
 * Declares the user endpoints: location, status, VIP and phone changes, profile completion and
 * detail, album edits, delivery info, the svipIntegral and svipCard flows, consumption records,
 * the WeChat QR code, recharge and reporting. Every call carries the user-check header and an
 * absolute URL. Each returns an Observable of BaseEntity that sends its request on subscription.
 * Several paths are shared across verbs: user/info/detail is read by GET and written by PUT,
 * user/album takes POST, PUT and DELETE, and user/wechatCode takes POST and GET.
 */
package com.selbenex.seemore.model.api

import com.selbenex.seemore.bean.BaseEntity
import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.CodeEntity
import com.selbenex.seemore.bean.ConsumptionRecordEntity
import com.selbenex.seemore.bean.DownLineEntity
import com.selbenex.seemore.bean.LoginResultEntity
import com.selbenex.seemore.bean.PointsDetailsEntity
import com.selbenex.seemore.bean.UpdateAppEntity
import com.selbenex.seemore.bean.UserEntity
import com.google.gson.JsonObject

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * A location PUT that still returns a typed UpdateAppEntity payload, not an untyped one.
 */
interface UserApi {
    /**
     * 更新用户位置
     */
    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/user/coordinate")
    fun updateLocation(
        @Body body: RequestBody
    ): Observable<BaseEntity<UpdateAppEntity>>

    /**
     * The result is BaseEntity<Any>, so callers that need the status must read it from the untyped
     * payload.
     */
    @GET("https://api.app.example/v1/user/get/status")
    @Headers("user-check:true")
    fun status(): Observable<BaseEntity<Any>>

    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/user/vip")
    fun vip(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    @Headers("user-check:true")
    @POST("https://api.app.example/v1/user/changePhone")
    fun changePhone(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    /**
     * Same PUT style as completeUserInfo, but on the info/photo path, and it returns a
     * LoginResultEntity, the same type the AuthApi login calls produce.
     */
    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/user/info/photo")
    fun completeAnonymous(@Body body: RequestBody): Observable<BaseEntity<LoginResultEntity>>

    // /v1/user/info
    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/user/info")
    fun completeUserInfo(
        @Body body: RequestBody
    ): Observable<BaseEntity<JsonObject>>

    /**
     * 获取用户信息
     */
    @GET("https://api.app.example/v1/user/info/detail")
    @Headers("user-check:true")
    fun getUserInfo(): Observable<BaseEntity<UserEntity>>

    /**
     * 获取用户信息
     */
    @GET("https://api.app.example/v1/user/info/detail")
    @Headers("user-check:true")
    fun getUserInfo(
        @Query("id") id: Long
    ): Observable<BaseEntity<UserEntity>>

    /**
     * 获取用户信息
     */
    @GET("https://api.app.example/v1/user/info/dynamic")
    @Headers("user-check:true")
    fun getUserInfoDynamic(): Observable<BaseEntity<UserEntity>>

    /**
     * A GET that returns a LoginResultEntity, reusing the login result type for its payload.
     */
    @GET("https://api.app.example/v1/user/get/token")
    @Headers("user-check:true")
    fun imToken(): Observable<BaseEntity<LoginResultEntity>>

    /**
     * 上传图片或修改昵称
     */
    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/user/info/detail")
    fun updatePhotoNick(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    /**
     * Has the same verb, path, body type and result type as updatePhotoNick, so the two differ
     * only in the body each caller builds.
     */
    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/user/info/detail")
    fun updateUserInfo(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    /**
     * 获取核心信息
     */
    @GET("https://api.app.example/v1/user/info/core")
    @Headers("user-check:true")
    fun getUserCoreInfo(): Observable<BaseEntity<UserEntity>>

    /**
     * 更新相册内容
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/user/album")
    fun updateAlbum(
        @Body body: RequestBody
    ): Observable<BaseEntity<Long>>

    /**
     * 更新相册图片位置
     */
    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/user/album")
    fun updateAlbumPosition(
        @Body body: RequestBody
    ): Observable<BaseEntity<Long>>

    /**
     * 删除相册内的图片
     */
    @DELETE("https://api.app.example/v1/user/album")
    @Headers("user-check:true")
    fun deleteAlbum(@QueryMap params: HashMap<String, Any>): Observable<BaseEntity<Any>>

    /**
     * 添加/编辑快递信息
     */
    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/user/update/express/info")
    fun updateExpress(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    /**
     * 成为代理商
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/svipIntegral/apply")
    fun apply(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    /**
     * 下线人员列表
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/svipIntegral/downline/list")
    fun downLineList(
        @Body body: RequestBody
    ): Observable<BaseEntity<BasePageEntity<DownLineEntity>>>

    /**
     * 积分明细列表
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/svipIntegral/list")
    fun svipIntegral(
        @Body body: RequestBody
    ): Observable<BaseEntity<BasePageEntity<PointsDetailsEntity>>>

    /**
     * Takes no parameters and returns an untyped payload.
     */
    @GET("https://api.app.example/v1/svipIntegral/trade")
    @Headers("user-check:true")
    fun trade(): Observable<BaseEntity<Any>>

    /**
     * 核销码列表
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/svipCard/list")
    fun codeList(
        @Body body: RequestBody
    ): Observable<BaseEntity<BasePageEntity<CodeEntity>>>

    /**
     * Posts to svipCard/add, under the same svipCard prefix that codeList pages through, and
     * returns no typed payload.
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/svipCard/add")
    fun applyCode(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    /**
     * 消费记录列表
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/consumptionRecord/list")
    fun consumptionRecord(
        @Body body: RequestBody
    ): Observable<BaseEntity<BasePageEntity<ConsumptionRecordEntity>>>

    /**
     * 上传用户微信二维码
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/user/wechatCode")
    fun uploadQr(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    @Headers("user-check:true")
    @POST("https://api.app.example/v1/user/testAward")
    fun test(): Observable<BaseEntity<Any>>

    /**
     * Reads from the same user/wechatCode path that uploadQr posts to, and returns the payload as
     * a String.
     */
    @GET("https://api.app.example/v1/user/wechatCode")
    @Headers("user-check:true")
    fun getQr(): Observable<BaseEntity<String>>

    /**
     * PUTs a caller-built body and returns a String payload.
     */
    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/user/recharge")
    fun recharge(
        @Body body: RequestBody
    ): Observable<BaseEntity<String>>

    /**
     * POSTs a caller-built body and returns an untyped BaseEntity<Any>.
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/report/report")
    fun report(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>
}
