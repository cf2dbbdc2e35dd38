package com.seltafen.fitness.support.retrofit

import android.content.SharedPreferences
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object NetworkBuilder {
    const val FITBUD_BASE_URL = "https://bff.coachapp.example/"
    const val TWILIO_URL = "https://coachapp-relay.example/"
    const val FITBUD_EXPLORE_BASE_URL = "https://bfe.coachapp.example/"
    const val FITBIT_URL = "https://api.fitbit.com/"
    const val FDC_BASE_URL = "https://api.nal.usda.gov/"
    const val VIMEO_PLAYER_URL = "https://player.vimeo.com/"

    fun <T> create(baseUrl: String, apiType: Class<T>, sharedPreferences: SharedPreferences, interceptor: Interceptor): T {
        val moshi: Moshi = Moshi.Builder()
            .add(DocReferenceAdapter())
            .build()

        // Each call builds a new Moshi, OkHttpClient and Retrofit, so clients made for different
        // base URLs never share a connection pool or interceptors.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(gmHttpClient(sharedPreferences, baseUrl, interceptor))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(apiType)
    }

    private fun gmHttpClient(
        sharedPreferences: SharedPreferences,
        baseUrl: String,
        interceptor: Interceptor
    ): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        loggingInterceptor.redactHeader("Authorization")

        // One minute for connect, write and read each, and failed connections are retried.
        val builder = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .addInterceptor(interceptor)
            .retryOnConnectionFailure(true)

        // With the backend stand-in running (system property backend.url), every request goes to it
        // instead, and X-Original-Host tells it which host was asked for.
        System.getProperty("backend.url")?.toHttpUrlOrNull()?.let { stub ->
            builder.addInterceptor(Interceptor { chain ->
                val request = chain.request()
                chain.proceed(request.newBuilder().header("X-Original-Host", request.url.host)
                    .url(request.url.newBuilder().scheme(stub.scheme).host(stub.host).port(stub.port).build()).build())
            })
        }

        // Requests to the main backend carry the stored access token as a bearer header
        if (baseUrl == FITBUD_BASE_URL)
            // Added only for FITBUD_BASE_URL; this is an exact string match, so a base URL lacking
            // the trailing slash gets no Authorization header.
            builder.addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    // The token is read on every request, so a token saved after the client is
                    // built is picked up without rebuilding it.
                    val accessToken = sharedPreferences.getString("access_token", "")

                    // With the "" default this is null only if a null was stored (then no header is
                    // added); an absent token sends "Bearer " with an empty value.
                    return accessToken?.let {
                        val request: Request =
                            chain.request().newBuilder().header(
                                "Authorization",
                                String.format("%s %s", "Bearer", accessToken)
                            ).build()
                        chain.proceed(request)
                    } ?: chain.proceed(chain.request())
                }
            })

        // Logging goes last so it sees the requests as sent; BASIC level logs only request and
        // response lines, and the Authorization header is redacted.
        return builder.addInterceptor(loggingInterceptor)
            .build()
    }
}
