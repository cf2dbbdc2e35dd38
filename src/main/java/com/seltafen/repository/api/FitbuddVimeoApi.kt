/*
 * Declares Retrofit GET calls that ask the backend for video download and playback addresses. Both
 * calls are plain Calls, run by the caller.
 */
package com.seltafen.repository.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface FitbuddVimeoApi {
    /**
     * The body is discarded as Void, so the caller reads the status or headers.
     */
    @GET("/vimeo/{fbproject}/{cid}/dl/{vid}")
    fun getVimeoDownloadUrl(
        @Path("fbproject") project: String,
        @Path("cid") cid: String,
        @Path("vid") vid: String
    ): Call<Void?>

    /**
     * The response is an untyped map, which the caller must read by key.
     */
    @GET("/vimeo/{fbproject}/{cid}/mpd/{vid}")
    fun getVimeoPlayableUrl(
        @Path("fbproject") project: String,
        @Path("cid") cid: String,
        @Path("vid") vid: String,
        @Query("quality") quality: String
    ): Call<Map<String, Any>>
}
