package com.seltafen.fitness.network

import android.os.Build
import com.seltafen.fitness.ui.BuildConfig
import com.seltafen.repository.prefs.AppPreference
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the headers the backend reads on every request: the company the app signs in to and the
 * app's and device's versions.
 */
class BffHeaderInterceptor(private val appPreference: AppPreference) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any value already set under the same name, so these four values
        // override whatever the request carried.
        val request = chain.request().newBuilder()
            .header("x-cid", appPreference.getTrainerId())
            .header("x-client-version", BuildConfig.VERSION_NAME)
            .header("x-client-version-number", BuildConfig.BuildVersionCode.toString())
            .header("x-os-version", Build.VERSION.SDK_INT.toString())
            .build()
        return chain.proceed(request)
    }
}
