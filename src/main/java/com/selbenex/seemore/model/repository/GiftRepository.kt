/*
 * Singleton that turns gift operations into requests on the gift API and returns each response as
 * an Observable passed through the inherited transform. Most methods copy their parameters into a
 * HashMap and hand it to the inherited getJsonBody. The search-style lists giftList, superLikeList
 * and siteGiftList instead fill a SearchEntity and serialise it with Gson into a UTF-8 JSON body
 * themselves. giftInfo and giftRedPoint send no body. The object holds no state, so calls can be
 * made in any order, and paging and filtering are fixed per method by the values written into each
 * body.
 */
package com.selbenex.seemore.model.repository

import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.GiftEntity
import com.selbenex.seemore.bean.GiftRedPointEntity
import com.selbenex.seemore.bean.NewGiftEntity
import com.selbenex.seemore.bean.SearchEntity
import com.selbenex.seemore.bean.SuperLikeGiftEntity
import com.selbenex.seemore.model.retrofit.RetrofitHelper
import com.google.gson.Gson
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

object GiftRepository : BaseRepository() {

    /**
     * 获取礼物盒
     * */
    fun giftBoxList(
        page: Int,
        status: Int = 0,
        type: String
    ): Observable<ArrayList<GiftEntity>> {
        val map = HashMap<String, Any>()
        map["page"] = page
        // pageSize is fixed at 9999, so a single page can hold up to 9999 entries; page is still
        // sent as the caller gives it.
        map["pageSize"] = 9999
        // status defaults to 0 when the caller omits it, and that 0 is sent like any other value.
        map["status"] = status
        map["type"] = type
        return transform(RetrofitHelper.giftApi.giftBoxList(getJsonBody(map)))
    }

    /**
     * 兑换
     * */
    fun changeMethod(souvenirPlanId: Long, method: String, tableNum: String = ""): Observable<Any> {
        val map = HashMap<String, Any>()
        map["souvenirPlanId"] = souvenirPlanId
        map["method"] = method
        // An empty tableNum, the default, leaves the key out of the body entirely rather than
        // sending an empty string.
        if (tableNum.isNotEmpty()) {
            map["tableNum"] = tableNum
        }
        return transform(RetrofitHelper.giftApi.changeMethod(getJsonBody(map)))
    }

    /**
     * 领取
     * */
    fun receive(souvenirPlanId: Long, method: String, tableNum: String = ""): Observable<String> {
        val map = HashMap<String, Any>()
        map["souvenirPlanId"] = souvenirPlanId
        map["method"] = method
        // Same rule as changeMethod: tableNum appears only when it is non-empty. The body keys
        // match changeMethod, and only the endpoint and the String result differ.
        if (tableNum.isNotEmpty()) {
            map["tableNum"] = tableNum
        }
        return transform(RetrofitHelper.giftApi.receive(getJsonBody(map)))
    }

    /**
     * 根据关键字、好友id获取礼物列表
     * */
    fun giftList(content: String, friendId: Long = 0L): Observable<BasePageEntity<NewGiftEntity>> {
        // Always asks for page 1 with a pageSize of 999, with the keyword as the search text.
        val searchEntity = SearchEntity()
        searchEntity.pageSize = 999
        searchEntity.page = 1
        searchEntity.search = content
        // A friendId of 0, the default, means no friend filter, so columns keeps SearchEntity's
        // own default. Otherwise a new list replaces it, holding one friendId column with the id
        // sent as a string, so 42 becomes "42".
        if (friendId != 0L) {
            searchEntity.columns = arrayListOf()
            searchEntity.columns.add(SearchEntity.Columns("friendId", friendId.toString()))
        }
        // The body is built here with Gson rather than getJsonBody, so the whole SearchEntity, not
        // a map, is serialised and sent as application/json with UTF-8.
        return transform(
            RetrofitHelper.giftApi.giftList(
                Gson().toJson(
                    searchEntity,
                    SearchEntity::class.java
                ).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        )
    }

    /**
     * 赠送普通礼物
     * */
    fun give(
        payType: String,
        recipientId: Long,
        souvenirId: Long,
        version: Int
    ): Observable<String> {
        val map = HashMap<String, Any>()
        map["payType"] = payType
        map["recipientId"] = recipientId
        map["souvenirId"] = souvenirId
        map["version"] = version
        return transform(RetrofitHelper.giftApi.give(getJsonBody(map)))
    }

    /**
     * 赠送装饰礼物，聚会礼物/置顶礼物
     * */
    fun giveSuper(
        payType: String,
        recipientId: Long,
        souvenirId: Long,
        version: Int,
        gathering: Boolean,
    ): Observable<String> {
        val map = HashMap<String, Any>()
        map["payType"] = payType
        map["recipientId"] = recipientId
        map["souvenirId"] = souvenirId
        // Uses the same keys as give plus gathering, which is sent as a JSON boolean, and the
        // request goes to a separate endpoint.
        map["gathering"] = gathering
        map["version"] = version
        return transform(RetrofitHelper.giftApi.giveSuper(getJsonBody(map)))
    }

    /**
     * 推荐礼物
     * */
    fun recommendGiftList(id: Long): Observable<ArrayList<NewGiftEntity>> {
        val map = HashMap<String, Any>()
        // recommendGiftList and recentGiftList build the same one-key body and differ only in the
        // endpoint called.
        map["id"] = id
        return transform(RetrofitHelper.giftApi.recommendGiftList(getJsonBody(map)))
    }

    /**
     * 最近赠送礼物
     * */
    fun recentGiftList(id: Long): Observable<ArrayList<NewGiftEntity>> {
        val map = HashMap<String, Any>()
        map["id"] = id
        return transform(RetrofitHelper.giftApi.recentGiftList(getJsonBody(map)))
    }

    /**
     * 置顶,表白
     * */
    fun superLikeList(page: Int): Observable<BasePageEntity<SuperLikeGiftEntity>> {
        val searchEntity = SearchEntity()
        // Uses the caller's page with a fixed size of 15 and sets no search text or columns.
        searchEntity.page = page
        searchEntity.pageSize = 15
        return transform(
            RetrofitHelper.giftApi.superLikeList(
                Gson().toJson(
                    searchEntity,
                    SearchEntity::class.java
                ).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        )
    }

    /**
     * 根据好友id、地点id获取礼物列表
     * */
    fun siteGiftList(
        friendId: Long,
        siteId: Long
    ): Observable<BasePageEntity<NewGiftEntity>> {
        val searchEntity = SearchEntity()
        searchEntity.page = 1
        searchEntity.pageSize = 999
        // Both filters are always set, each value as a string, with the column name site.id sent
        // as written. The request goes to the same giftList endpoint that giftList uses, with no
        // keyword.
        searchEntity.columns = arrayListOf(
            SearchEntity.Columns("friendId", friendId.toString()),
            SearchEntity.Columns("site.id", siteId.toString())
        )
        return transform(
            RetrofitHelper.giftApi.giftList(
                Gson().toJson(
                    searchEntity,
                    SearchEntity::class.java
                ).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        )
    }

    /**
     * 获取礼物详情
     * */
    fun giftInfo(id: Long): Observable<GiftEntity> {
        // The id is passed straight to the API method as an argument, not inside a JSON body.
        return transform(RetrofitHelper.giftApi.giftInfo(id))
    }

    /**
     * 获取红点
     * */
    fun giftRedPoint(): Observable<GiftRedPointEntity> {
        return transform(RetrofitHelper.giftApi.giftRedPoint())
    }
}
