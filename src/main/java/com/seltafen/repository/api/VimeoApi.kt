/*
 * Declares one Retrofit GET that fetches a video's config by id into a VimeoConfig, returned as a
 * Call for the caller to run.
 */
package com.seltafen.repository.api

import com.seltafen.repository.data.vimeo.VimeoConfig

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface VimeoApi {
    @GET("video/{id}/config")
    fun getVimeoConfig(@Path("id") id: String): Call<VimeoConfig>
}
