/*
 * Builds the Retrofit Api lazily on first access to instance. It uses an OkHttp client that allows
 * two minutes each to connect, read and write. Gson converts the bodies, and the base URL comes
 * from BackendSetting.url.
 */
package com.ralbetra.browser.network

import com.ralbetra.browser.App
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient(
    private val baseUrl: String = "https://api.backend.example/"
) {

    /**
     * Built once per RetrofitClient on first use, so App.instance must be set by then.
     */
    val instance: Api by lazy {
        val interceptor = HttpLoggingInterceptor()
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)

        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(BackendSetting.url(App.instance, baseUrl))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        retrofit.create(Api::class.java)
    }
}
