/*
 * Declares the friend endpoints: questions and answers, the decode and whisper requests with their
 * agree and refuse replies, ending a friendship, and the friend and question-record lists. Every
 * call sends the user-check header. Most are PUT requests with a caller-built RequestBody,
 * whisperPayType is a GET with a friendId query, and the two list calls are POSTs. Calls that
 * return BaseEntity<Any> have an untyped payload, so callers get only the envelope typed.
 */
package com.selbenex.seemore.model.api

import com.selbenex.seemore.bean.BaseEntity
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.bean.QuestionEntity
import com.selbenex.seemore.bean.QuestionRecordEntity
import com.google.gson.JsonObject

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface FriendApi {

    /**
     * getQuestion is a PUT with a body and yields an ArrayList of QuestionEntity, while
     * queryQuestion, on its own path, yields a single QuestionEntity.
     */
    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/friend/question")
    fun getQuestion(
        @Body body: RequestBody
    ): Observable<BaseEntity<ArrayList<QuestionEntity>>>

    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/friend/answer")
    fun answer(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/friend/quiz")
    fun question(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/friend/questionPar")
    fun queryQuestion(
        @Body body: RequestBody
    ): Observable<BaseEntity<QuestionEntity>>

    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/friend/decode")
    fun decode(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    /**
     * decodeAgree and decodeRefuse extend the decode path with one more segment each, and both
     * send the caller's body unchanged.
     */
    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/friend/decode/agree")
    fun decodeAgree(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/friend/decode/refuse")
    fun decodeRefuse(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/friend/whisper")
    fun whisper(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    /**
     * The only GET in this interface: friendId goes into the query string, and the result is a raw
     * Gson JsonObject, so callers must read its fields by key and handle any that are absent.
     */
    @Headers("user-check:true")
    @GET("https://api.app.example/v1/friend/whisperPayType")
    fun whisperPayType(
        @Query("friendId") id: Long
    ): Observable<BaseEntity<JsonObject>>

    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/friend/whisper/agree")
    fun whisperAgree(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/friend/whisper/refuse")
    fun whisperRefuse(
        @Body body: RequestBody
    ): Observable<BaseEntity<Any>>

    @Headers("user-check:true")
    @PUT("https://api.app.example/v1/friend/relieve")
    fun relieve(@Body body: RequestBody): Observable<BaseEntity<Any>>

    @Headers("user-check:true")
    @POST("https://api.app.example/v1/friend/list")
    fun friendsList(
        @Body body: RequestBody
    ): Observable<BaseEntity<ArrayList<FriendEntity>>>

    @Headers("user-check:true")
    @POST("https://api.app.example/v1/questionRecord/list")
    fun getQuestionRecordList(@Body body: RequestBody): Observable<BaseEntity<QuestionRecordEntity>>
}
