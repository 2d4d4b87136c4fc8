/*
 * Declares the lookup endpoints for tags, industries, hot search keywords, recharge options and
 * preset short messages, all as POST calls carrying the user-check header. Tags, industries and
 * recharge options take a caller-built body and come back paged in BasePageEntity. Hot search and
 * short messages send no body and return a plain ArrayList.
 */
package com.selbenex.seemore.model.api

import com.selbenex.seemore.bean.BaseEntity
import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.HotSearchEntity
import com.selbenex.seemore.bean.IndustryEntity
import com.selbenex.seemore.bean.ShortMessageEntity
import com.selbenex.seemore.bean.TagEntity
import com.selbenex.seemore.bean.VIPItemEntity

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface CodeApi {
    /**
     * 获取配置
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/code/tags")
    fun tags(
        @Body body: RequestBody
    ): Observable<BaseEntity<BasePageEntity<TagEntity>>>

    /**
     * 获取各行业类型配置
     */
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/code/vocations")
    fun industries(
        @Body body: RequestBody
    ): Observable<BaseEntity<BasePageEntity<IndustryEntity>>>

    @Headers("user-check:true")
    @POST("https://api.app.example/v1/code/keywords")
    fun hotSearch(): Observable<BaseEntity<ArrayList<HotSearchEntity>>>

    // 充值列表
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/code/userRecharge")
    fun vipRecharge(
        @Body body: RequestBody
    ): Observable<BaseEntity<BasePageEntity<VIPItemEntity>>>

    // 短信预设列表
    @Headers("user-check:true")
    @POST("https://api.app.example/v1/presetPhraese/list")
    fun shortMessage(): Observable<BaseEntity<ArrayList<ShortMessageEntity>>>
}
