/*
 * Wraps the friend API: listing friends, the question-and-answer exchange between friends, and the
 * decode, whisper and unmatch requests. Most methods put their arguments into a string-keyed map
 * and post it as JSON through getJsonBody. getQuestionRecordList instead serializes a SearchEntity
 * with Gson, and whisperType passes its id straight to the API. All results go through transform,
 * so callers see only the unwrapped data or a BusinessException on the main thread.
 */
package com.selbenex.seemore.model.repository

import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.bean.QuestionEntity
import com.selbenex.seemore.bean.QuestionRecordEntity
import com.selbenex.seemore.bean.SearchEntity
import com.selbenex.seemore.model.retrofit.RetrofitHelper
import com.google.gson.Gson
import com.google.gson.JsonObject

import io.reactivex.Observable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

object FriendRepository : BaseRepository() {
    /**
     * Both flags default to false and are always sent, so leaving out an argument sends false
     * rather than dropping the key.
     */
    fun friendsList(flag: Boolean = false,gatheringFlag: Boolean = false): Observable<ArrayList<FriendEntity>> {
        val map = HashMap<String, Any>()
        map["flag"] = flag
        map["gatheringFlag"] = gatheringFlag
        return transform(RetrofitHelper.friendApi.friendsList(getJsonBody(map)))
    }

    fun getQuestionRecordList(friendId: Long): Observable<QuestionRecordEntity> {
        // Only the first 20 records are requested; this method cannot reach later pages.
        val bean = SearchEntity()
        bean.page = 1
        bean.pageSize = 20
        bean.apply { this.friendId = friendId }
        return transform(
            RetrofitHelper.friendApi.getQuestionRecordList(
                Gson().toJson(
                    bean,
                    SearchEntity::class.java
                ).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
        )
    }

    fun getQuestion(id: Long): Observable<ArrayList<QuestionEntity>> {
        val map = HashMap<String, Any>()
        map["id"] = id
        return transform(RetrofitHelper.friendApi.getQuestion(getJsonBody(map)))
    }

    fun question(friendId: Long, recordId: Long, questionId: Long): Observable<Any> {
        val map = HashMap<String, Any>()
        // The question's id goes under the key id, next to friendId and recordId, whereas answer
        // sends its id under answerId.
        map["id"] = questionId
        map["friendId"] = friendId
        map["recordId"] = recordId
        return transform(RetrofitHelper.friendApi.question(getJsonBody(map)))
    }

    fun answer(friendId: Long, recordId: Long, answerId: Long): Observable<Any> {
        val map = HashMap<String, Any>()
        map["friendId"] = friendId
        map["recordId"] = recordId
        map["answerId"] = answerId
        return transform(RetrofitHelper.friendApi.answer(getJsonBody(map)))
    }

    fun queryQuestion(questionId: Long): Observable<QuestionEntity> {
        val map = HashMap<String, Any>()
        map["id"] = questionId
        return transform(RetrofitHelper.friendApi.queryQuestion(getJsonBody(map)))
    }

    fun decode(id: Long): Observable<Any> {
        val map = HashMap<String, Any>()
        map["id"] = id
        return transform(RetrofitHelper.friendApi.decode(getJsonBody(map)))
    }

    fun decodeAgree(id: Long): Observable<Any> {
        val map = HashMap<String, Any>()
        map["id"] = id
        return transform(RetrofitHelper.friendApi.decodeAgree(getJsonBody(map)))
    }

    fun decodeRefuse(id: Long): Observable<Any> {
        val map = HashMap<String, Any>()
        map["id"] = id
        return transform(RetrofitHelper.friendApi.decodeRefuse(getJsonBody(map)))
    }

    fun whisper(id: Long, payType: String): Observable<Any> {
        val map = HashMap<String, Any>()
        map["friendId"] = id
        map["payType"] = payType
        return transform(RetrofitHelper.friendApi.whisper(getJsonBody(map)))
    }

    /**
     * The value is sent unchanged under the key field. Because it is typed Any, JSONObject
     * serializes it according to its runtime type.
     */
    fun whisperAgree(field: Any): Observable<Any> {
        val map = HashMap<String, Any>()
        map["field"] = field
        return transform(RetrofitHelper.friendApi.whisperAgree(getJsonBody(map)))
    }

    fun whisperRefuse(id: Any): Observable<Any> {
        val map = HashMap<String, Any>()
        map["field"] = id
        return transform(RetrofitHelper.friendApi.whisperRefuse(getJsonBody(map)))
    }

    fun unmatch(id: Long, reason: String, type: String): Observable<Any> {
        val map = HashMap<String, Any>()
        map["friendId"] = id
        map["reason"] = reason
        // An empty type is left out of the body instead of being sent as an empty string.
        if (type.isNotEmpty()) map["type"] = type
        return transform(RetrofitHelper.friendApi.relieve(getJsonBody(map)))
    }

    fun whisperType(id: Long): Observable<JsonObject> {
        // The id is passed as a direct argument rather than in a JSON body, and the payload comes
        // back as a raw Gson JsonObject for the caller to read.
        return transform(RetrofitHelper.friendApi.whisperPayType(id))
    }
}
