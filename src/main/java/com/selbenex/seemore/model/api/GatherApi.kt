/*
 * Declares the endpoints for gatherings, their seats and sites, all sent with the user-check
 * header. Listing, joining and seat queries POST a caller-built body, and quitGather is a PUT with
 * no body. The two info calls are GETs that pass a single id as a query parameter. Results come
 * back as plain lists, as a page of sites, or as a single GatherEntity or SiteEntity.
 */
package com.selbenex.seemore.model.api

import com.selbenex.seemore.bean.BaseEntity
import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.GatherEntity
import com.selbenex.seemore.bean.SeatEntity
import com.selbenex.seemore.bean.SiteEntity

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface GatherApi {
    /**
     * 专场列表
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/gathering/list")
    fun gatherList(
        @Body requestBody: RequestBody
    ): Observable<BaseEntity<ArrayList<GatherEntity>>>

    /**
     * The payload is declared as Any, so only the BaseEntity envelope is typed.
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/gathering/join")
    fun joinGather(
        @Body requestBody: RequestBody
    ): Observable<BaseEntity<Any>>

    /**
     * 退出专场
     */
    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/gathering/quit")
    fun quitGather(): Observable<BaseEntity<Any>>

    /** 展示专场内座位 */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/seat/list")
    fun seat(
        @Body requestBody: RequestBody
    ): Observable<BaseEntity<ArrayList<SeatEntity>>>

    /**
     * Unlike gatherList and seat, which return a bare ArrayList, siteList returns a BasePageEntity
     * page of SiteEntity.
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/site/list")
    fun siteList(
        @Body requestBody: RequestBody
    ): Observable<BaseEntity<BasePageEntity<SiteEntity>>>

    /**
     * 站点信息
     */
    @Headers("user-check:true")
    @GET("https://api.app.example/v1/site/info")
    fun siteDetail(
        @Query("id") id: Long
    ): Observable<BaseEntity<SiteEntity>>

    /**
     * 获取场次信息
     */
    @Headers("user-check:true")
    @GET("https://api.app.example/v1/gathering/info")
    fun gatherInfo(
        @Query("id") id: Long
    ): Observable<BaseEntity<GatherEntity>>
}
