/*
 * Declares the matching endpoints: a square candidate list, a gathering candidate list, and the
 * like and dislike actions. Each is a POST with the user-check header and a caller-built body. The
 * two lists return an ArrayList of UserEntity, while like and dislike return an untyped
 * BaseEntity<Any>.
 */
package com.selbenex.seemore.model.api

import com.selbenex.seemore.bean.BaseEntity
import com.selbenex.seemore.bean.UserEntity

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface MatchApi {
    /**
     * 获取广场匹配人员列表
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/matching/list")
    fun squareMatch(
        @Body body: RequestBody
    ): Observable<BaseEntity<ArrayList<UserEntity>>>

    /**
     * 获取专场匹配人员列表
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/matching/gatheringList")
    fun gatherMatch(@Body body: RequestBody): Observable<BaseEntity<ArrayList<UserEntity>>>

    /**
     * 点赞
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/matching/like")
    fun like(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    /**
     * 不喜欢
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/matching/dislike")
    fun dislike(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>
}
