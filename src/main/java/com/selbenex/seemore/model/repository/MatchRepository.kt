/*
 * Singleton that sends matching requests to the match API. Two calls fetch candidate users, either
 * by location and profile filters or by gathering, and two record a right or left swipe on a user
 * id. Each builds a HashMap body through the inherited getJsonBody and passes the call's
 * Observable through transform. No state is kept between calls.
 */
package com.selbenex.seemore.model.repository

import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.model.retrofit.RetrofitHelper
import io.reactivex.Observable

object MatchRepository : BaseRepository() {

    /**
     * 广场匹配
     * regionId：为-1不传
     * */
    fun squareMatch(
        lat: Double,
        lng: Double,
        ageStart: Int,
        ageEnd: Int,
        regionId: Int,
        distance: Int,
        sex: Int
    ): Observable<ArrayList<UserEntity>> {
        val map = HashMap<String, Any>()
        map.put("lat", lat)
        map.put("lng", lng)
        map.put("ageStart", ageStart)
        map.put("ageEnd", ageEnd)
        // -1 works as the "no region" value and drops the key, so a regionId of 5 is sent but -1
        // is not. Every other filter is always sent.
        if (regionId != -1) {
            map.put("regionId", regionId)
        }
        map.put("distance", distance)
        map.put("sex", sex)
        return transform(RetrofitHelper.matchApi.squareMatch(getJsonBody(map)))
    }

    /**
     * 聚会匹配
     * */
    fun gatherMatch(gatheringId: Long, sex: Int): Observable<ArrayList<UserEntity>> {
        val map = HashMap<String, Any>()
        map.put("gatheringId", gatheringId)
        map.put("sex", sex)
        return transform(RetrofitHelper.matchApi.gatherMatch(getJsonBody(map)))
    }

    /**
     * 右滑
     * */
    fun like(id: Long): Observable<Any> {
        // like and dislike build identical one-key bodies and differ only in the endpoint they
        // call.
        val map = HashMap<String, Any>()
        map.put("id", id)
        return transform(RetrofitHelper.matchApi.like(getJsonBody(map)))
    }

    /**
     * 左滑
     * */
    fun dislike(id: Long): Observable<Any> {
        val map = HashMap<String, Any>()
        map.put("id", id)
        return transform(RetrofitHelper.matchApi.dislike(getJsonBody(map)))
    }

}
