/*
 * Wraps the favorites data as a BaseAppInfoWrap with value equality and a deep copy. The data is a
 * map from string keys to lists of strings. makeWrap sets the id and path from the FAVORITES
 * constant, and deepCopy gives a copy that shares no maps or lists with the original.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.AppInfoRepository
import org.json.JSONObject
import com.google.gson.Gson

class FavoriteInfoWrap(val _id: String, val _path: String,
                            var data: HashMap<String,@JvmSuppressWildcards List<String>>) : BaseAppInfoWrap() {

    override val id: String get() {
        return _id!!
    }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return data
    }

    override val remotePath: String get() {
        return _path!!
    }

    /**
     * Wraps are equal only when they have the same runtime class and their id, path and map all
     * match. The map check compares each key's list by its contents.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FavoriteInfoWrap

        if (_id != other._id) return false
        if (_path != other._path) return false
        if (data != other.data) return false

        return true
    }

    /**
     * Combines the same three fields as equals, using the usual multiplier of 31, so equal wraps
     * get equal hash codes. Because data is a var holding a mutable map, the hash changes whenever
     * that map changes.
     */
    override fun hashCode(): Int {
        var result = _id.hashCode()
        result = 31 * result + _path.hashCode()
        result = 31 * result + data.hashCode()
        return result
    }

    companion object {
        fun makeWrap(map: HashMap<String,@JvmSuppressWildcards List<String>>): FavoriteInfoWrap {
            return FavoriteInfoWrap(BaseAppInfoWrap.FAVORITES,
                    AppInfoRepository.appInfoPath(BaseAppInfoWrap.FAVORITES),map)
        }

    }
}

/**
 * Serializes the whole wrap to JSON with Gson and parses it back into a new instance, so the copy
 * gets its own map and list objects.
 */
fun FavoriteInfoWrap.deepCopy(): FavoriteInfoWrap{
    val json = Gson().toJson(this)
    return Gson().fromJson(json,FavoriteInfoWrap::class.java)
}
