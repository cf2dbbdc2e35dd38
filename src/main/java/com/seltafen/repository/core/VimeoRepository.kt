/*
 * Gets Vimeo video configuration through Retrofit in two ways: asynchronously into per-id LiveData
 * cached in a map, or by a blocking execute call. getCachedLink reads only entries whose cached
 * value succeeded. A separate API resolves a playable Chromecast URL at a fixed quality.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.data.vimeo.VimeoConfig
import com.seltafen.repository.data.vimeo.VimeoVideoResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object VimeoRepository : BaseRemoteRepository<VimeoConfig>() {

    private val currentVimeoDefaultQuality = "720p"
    /**
     * Each video id has one LiveData. A failed entry stays in the map, so later calls for that id
     * return the failure and send no new request.
     */
    private val vimeoConfigLiveDataMap = HashMap<String, MutableLiveData<Resource<VimeoConfig>>>()

    /**
     * Returns null while the request is pending, after a failure, or when the id was never
     * requested.
     */
    fun getCachedLink(id: String): String? {
        return vimeoConfigLiveDataMap[id]
            ?.takeIf { it.value?.isSuccessful == true }
            ?.let { vimeoConfigLiveDataMap[id] }
            ?.value?.data()?.playableLink
    }

    fun getVimeoConfig(id: String): LiveData<Resource<VimeoConfig>> {
        if (!vimeoConfigLiveDataMap.containsKey(id)) {
            // The entry is stored before enqueueing, so a second caller for the same id gets the
            // same LiveData and no duplicate request is sent.
            vimeoConfigLiveDataMap[id] = MutableLiveData()
            vimeoApi.getVimeoConfig(id).enqueue(object : Callback<VimeoConfig> {

                override fun onFailure(call: Call<VimeoConfig>, t: Throwable) {
                    vimeoConfigLiveDataMap[id]?.postValue(Resource(Exception(t)))
                }

                override fun onResponse(call: Call<VimeoConfig>, response: Response<VimeoConfig>) {
                    // A non-2xx response has a null body, so the posted Resource carries an
                    // exception rather than null data.
                    if (response.isSuccessful) {
                        vimeoConfigLiveDataMap[id]?.postValue(Resource(response.body()))
                    } else {
                        vimeoConfigLiveDataMap[id]?.postValue(Resource(Exception()))
                    }
                }
            })
        }
        return vimeoConfigLiveDataMap[id]!!
    }

    suspend fun getVimeoConfigSync(id: String): Resource<VimeoConfig> {
        val response = vimeoApi.getVimeoConfig(id).execute()
        return if (response.isSuccessful) {
            Resource(response.body())
        } else {
            Resource(Exception())
        }
    }

    suspend fun getVimeoPlayableChromecastUrl(id: String): Resource<VimeoVideoResponse> {
        val response = fituddVimeoApi.getVimeoPlayableUrl(
            "fitbudd-prod-v1",
            preference.getTrainerId(),
            id,
            currentVimeoDefaultQuality
        ).execute()
        if (response.isSuccessful) {
            // Reads the success flag as a Boolean, defaulting to false, and reads the URL under a
            // key equal to the video id, defaulting to an empty string.
            val isSuccessful = (response.body()?.get("success") as? Boolean) ?: false
            val url = (response.body()?.get(id) as? String) ?: ""
            return Resource(VimeoVideoResponse(isSuccessful, url))
        } else {
            return Resource(Exception())
        }
    }


}
