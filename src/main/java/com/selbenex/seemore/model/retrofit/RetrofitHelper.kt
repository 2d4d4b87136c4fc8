/*
 * Builds one shared Retrofit instance on first use and hands out lazily created API proxies from
 * it. Every request passes the server interceptor first and the token interceptor second, so
 * TokenInterceptor sees the already redirected URL. The redirect reads the system property on each
 * request, so setting or clearing it takes effect without rebuilding the client.
 */
package com.selbenex.seemore.model.retrofit

import com.selbenex.seemore.model.api.AuthApi
import com.selbenex.seemore.model.api.CodeApi
import com.selbenex.seemore.model.api.FriendApi
import com.selbenex.seemore.model.api.GatherApi
import com.selbenex.seemore.model.api.GiftApi
import com.selbenex.seemore.model.api.MatchApi
import com.selbenex.seemore.model.api.PayApi
import com.selbenex.seemore.model.api.UserApi
import com.selbenex.seemore.utils.GsonUtil

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 接口入口。接口地址都是完整URL，baseUrl 只是 Retrofit 的必填项。
 * 系统属性 seemore.server（如 http://127.0.0.1:43210）有值时，发往 api.app.example 的请求改发到该地址，
 * 路径和参数不变；未设置时使用原地址。
 */
object RetrofitHelper {

    private const val API_HOST = "api.app.example"

    private val serverInterceptor = Interceptor { chain ->
        val request = chain.request()
        val server = System.getProperty("seemore.server")?.toHttpUrlOrNull()
        // An unset or unparsable property gives null and leaves the request alone; other hosts are
        // never redirected.
        if (server == null || request.url.host != API_HOST) {
            chain.proceed(request)
        } else {
            val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
            chain.proceed(request.newBuilder().url(url).build())
        }
    }

    private val retrofit: Retrofit by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor(serverInterceptor)
            .addInterceptor(TokenInterceptor())
            .build()
        // Retrofit requires the base URL to end in "/", which is why one is appended.
        Retrofit.Builder()
            .baseUrl(Http.baseUrl + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    val authApi: AuthApi by lazy { retrofit.create(AuthApi::class.java) }
    val codeApi: CodeApi by lazy { retrofit.create(CodeApi::class.java) }
    val friendApi: FriendApi by lazy { retrofit.create(FriendApi::class.java) }
    val gatherApi: GatherApi by lazy { retrofit.create(GatherApi::class.java) }
    val giftApi: GiftApi by lazy { retrofit.create(GiftApi::class.java) }
    val matchApi: MatchApi by lazy { retrofit.create(MatchApi::class.java) }
    val payApi: PayApi by lazy { retrofit.create(PayApi::class.java) }
    val userApi: UserApi by lazy { retrofit.create(UserApi::class.java) }
}
