/*
 * Wraps a string-keyed map of ExerciseInfo values so it can be passed around as a BaseAppInfoWrap.
 * makeWrap sets both the id and the remote path from the EXERCISES constant, with the path coming
 * from AppInfoRepository.appInfoPath.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.data.ExerciseInfo
import org.json.JSONObject

class ExerciseInfoWrap(val _id: String, val _path: String,
                        var data: Map<String,@JvmSuppressWildcards ExerciseInfo>) : BaseAppInfoWrap() {
    override val id: String get() {
        return _id!!
    }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    /**
     * Returns the map instance held in data, not a copy, so after data is reassigned the next call
     * returns the new map.
     */
    override fun toDataObject(): Any {
        return data
    }

    override val remotePath: String get() {
        return _path!!
    }

    companion object {
        fun makeWrap(map: Map<String,@JvmSuppressWildcards ExerciseInfo>): ExerciseInfoWrap {
            return ExerciseInfoWrap(BaseAppInfoWrap.EXERCISES,
                    AppInfoRepository.appInfoPath(BaseAppInfoWrap.EXERCISES),map)
        }

    }
}
