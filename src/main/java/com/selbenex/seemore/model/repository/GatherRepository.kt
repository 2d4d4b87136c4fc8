/*
 * Wraps the gathering API: listing gatherings, joining or changing a gathering, fetching details,
 * leaving, and listing seats and sites. Map-based requests go through getJsonBody, the site search
 * serializes a SearchEntity with Gson, and the id-only lookups pass the id straight to the API.
 * Every result is unwrapped by transform and delivered on the main thread.
 */
package com.selbenex.seemore.model.repository

import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.GatherEntity
import com.selbenex.seemore.bean.SearchEntity
import com.selbenex.seemore.bean.SeatEntity
import com.selbenex.seemore.bean.SiteEntity
import com.selbenex.seemore.model.retrofit.RetrofitHelper
import com.google.gson.Gson

import io.reactivex.Observable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

object GatherRepository : BaseRepository() {

    /**
     * The id is sent as a String here, while the other lookups use Long ids.
     */
    fun gatherList(id: String): Observable<ArrayList<GatherEntity>> {
        val map = HashMap<String, Any>()
        map["id"] = id
        return transform(RetrofitHelper.gatherApi.gatherList(getJsonBody(map)))
    }

    fun joinGather(
        gatheringId: Long,
        siteId: Long,
        latitude: Double,
        longitude: Double,
        isIn: Boolean
    ): Observable<Any> {
        val map = HashMap<String, Any>()
        map["gatheringId"] = gatheringId
        // A siteId of 0 means no site, and the key is omitted. Latitude and longitude are always
        // sent.
        if (siteId != 0L) map["siteId"] = siteId
        map["latitude"] = latitude
        map["longitude"] = longitude
        map["isJoin"] = true
        map["isIn"] = isIn
        return transform(RetrofitHelper.gatherApi.joinGather(getJsonBody(map)))
    }

    /**
     * Posts to the same joinGather endpoint as joinGather. The two differ only in that isJoin is
     * false here and isIn is fixed to true.
     */
    fun changeGather(
        gatheringId: Long,
        siteId: Long,
        latitude: Double,
        longitude: Double
    ): Observable<Any> {
        val map = HashMap<String, Any>()
        map["gatheringId"] = gatheringId
        if (siteId != 0L) map["siteId"] = siteId
        map["latitude"] = latitude
        map["longitude"] = longitude
        map["isJoin"] = false
        map["isIn"] = true
        return transform(RetrofitHelper.gatherApi.joinGather(getJsonBody(map)))
    }

    fun gatherInfo(id: Long): Observable<GatherEntity> {
        return transform(RetrofitHelper.gatherApi.gatherInfo(id))
    }

    fun quitGather(): Observable<Any> {
        return transform(RetrofitHelper.gatherApi.quitGather())
    }

    fun seatList(siteId: Long): Observable<ArrayList<SeatEntity>> {
        val map = HashMap<String, Any>()
        map["id"] = siteId
        return transform(RetrofitHelper.gatherApi.seat(getJsonBody(map)))
    }

    fun siteList(content: String): Observable<BasePageEntity<SiteEntity>> {
        val bean = SearchEntity()
        // Requests up to 9999 sites on a single page, filtered by the caller's search text.
        bean.pageSize = 9999
        bean.page = 1
        bean.search = content
        return transform(
            RetrofitHelper.gatherApi.siteList(
                Gson().toJson(
                    bean,
                    SearchEntity::class.java
                ).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        )
    }

    fun siteDetail(id: Long): Observable<SiteEntity> {
        return transform(
            RetrofitHelper.gatherApi.siteDetail(id)
        )
    }


}
