/*
 * Declares the gift endpoints, all POSTs with the user-check header except giftInfo, which is a
 * GET by id. Callers pass a ready RequestBody to list a user's gift box, to receive, give and
 * super-give gifts, to change how a received gift is sent, and to fetch the super-like,
 * recommended, recent and mall lists. The box list uses a v2 path while every other call uses v1.
 * List results differ in shape: some are paged BasePageEntity, others a plain ArrayList.
 */
package com.selbenex.seemore.model.api

import com.selbenex.seemore.bean.BaseEntity
import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.GiftEntity
import com.selbenex.seemore.bean.GiftRedPointEntity
import com.selbenex.seemore.bean.NewGiftEntity
import com.selbenex.seemore.bean.SuperLikeGiftEntity

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface GiftApi {
    /**
     * 获取用户的礼物列表
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v2/souvenir/box/list")
    fun giftBoxList(
        @Body body: RequestBody
    ): Observable<BaseEntity<ArrayList<GiftEntity>>>

    /**
     * 确认完成收礼物
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/souvenir/receive")
    fun receive(
        @Body body: RequestBody
    ): Observable<BaseEntity<String>>

    /**
     * 送出礼物
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/souvenir/give")
    fun give(
        @Body body: RequestBody
    ): Observable<BaseEntity<String>>

    /**
     * Takes the same body type and returns the same String result as give, but posts to the
     * super/give path.
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/souvenir/super/give")
    fun giveSuper(
        @Body body: RequestBody
    ): Observable<BaseEntity<String>>

    /**
     * 改变已领取礼物的寄送方式
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/souvenir/box/change/status")
    fun changeMethod(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    /**
     * 获取超级喜欢礼物列表
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/souvenir/super/list")
    fun superLikeList(
        @Body body: RequestBody
    ): Observable<BaseEntity<BasePageEntity<SuperLikeGiftEntity>>>

    /**
     * 获取推荐礼物列表
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/souvenir/recommend/list")
    fun recommendGiftList(
        @Body body: RequestBody
    ): Observable<BaseEntity<ArrayList<NewGiftEntity>>>

    /**
     * 获取最近赠送礼物列表
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/souvenir/send/statistics/list")
    fun recentGiftList(
        @Body body: RequestBody
    ): Observable<BaseEntity<ArrayList<NewGiftEntity>>>

    /**
     * 获取商城列表
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/souvenir/list")
    fun giftList(
        @Body body: RequestBody
    ): Observable<BaseEntity<BasePageEntity<NewGiftEntity>>>

    @Headers("user-check:true")
    @POST("https://api.app.example/v1/souvenir/box/list/redPoint")
    fun giftRedPoint(): Observable<BaseEntity<GiftRedPointEntity>>

    /**
     * Reads one gift by id from the plan/detail path and maps it to the same GiftEntity type that
     * giftBoxList returns.
     */
    @Headers("user-check:true")
    @GET("https://api.app.example/v1/souvenir/plan/detail")
    fun giftInfo(
        @Query("id") id: Long
    ): Observable<BaseEntity<GiftEntity>>
}
