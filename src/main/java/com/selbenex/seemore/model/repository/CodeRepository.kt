/*
 * Fetches VIP recharge items, tags, industries, hot searches and short messages from the code API.
 * The paged requests build a SearchEntity and serialize it with Gson straight into a UTF-8 JSON
 * body instead of using getJsonBody. The others call the API with no body. Each result goes
 * through transform, which unwraps the envelope and moves delivery to the main thread.
 */
package com.selbenex.seemore.model.repository

import com.selbenex.seemore.bean.BasePageEntity
import com.selbenex.seemore.bean.HotSearchEntity
import com.selbenex.seemore.bean.IndustryEntity
import com.selbenex.seemore.bean.SearchEntity
import com.selbenex.seemore.bean.ShortMessageEntity
import com.selbenex.seemore.bean.TagEntity
import com.selbenex.seemore.bean.VIPItemEntity
import com.selbenex.seemore.model.retrofit.RetrofitHelper
import com.google.gson.Gson

import io.reactivex.Observable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

object CodeRepository : BaseRepository() {
    fun vipRecharge(): Observable<BasePageEntity<VIPItemEntity>> {
        // Asks for the first page of 10 items, filtered on type "1" and active "true", sorted by
        // num in ascending order.
        val bean = SearchEntity()
        bean.page = 1
        bean.pageSize = 10
        bean.columns = arrayListOf(
            SearchEntity.Columns("type", "1"),
            SearchEntity.Columns("active", "true", "T_BOOLEAN")
        )
        bean.order = ArrayList()
        val order = SearchEntity.Order()
        order.direction = "ASC"
        order.property = "num"
        bean.order.add(order)
        return transform(
            RetrofitHelper.codeApi.vipRecharge(
                Gson().toJson(
                    bean,
                    SearchEntity::class.java
                ).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        )
    }

    fun tags(): Observable<BasePageEntity<TagEntity>> {
        val bean = SearchEntity()
        bean.page = 1
        // A page size of 999 on page 1 fetches the whole list in one request, up to 999 entries.
        bean.pageSize = 999
        return transform(
            RetrofitHelper.codeApi.tags(
                Gson().toJson(
                    bean,
                    SearchEntity::class.java
                ).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        )
    }

    fun industries(): Observable<BasePageEntity<IndustryEntity>> {
        val bean = SearchEntity()
        bean.page = 1
        bean.pageSize = 999
        return transform(
            RetrofitHelper.codeApi.industries(
                Gson().toJson(
                    bean,
                    SearchEntity::class.java
                ).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        )
    }

    fun hotSearch(): Observable<ArrayList<HotSearchEntity>> {
        val bean = SearchEntity()
        bean.page = 1
        bean.pageSize = 999
        return transform(RetrofitHelper.codeApi.hotSearch())
    }

    fun shortMessage(): Observable<ArrayList<ShortMessageEntity>> {
        // Sends no filter, so the server's list arrives as-is after unwrapping.
        return transform(RetrofitHelper.codeApi.shortMessage())
    }
}
