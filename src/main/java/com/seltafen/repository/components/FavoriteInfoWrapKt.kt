@file:JvmName("FavoriteInfoWrapKt")

package com.seltafen.repository.components

import com.google.gson.Gson

/**
 * Round-trips through JSON with Gson, so the returned wrap shares no map or list instances with
 * this one.
 */
fun FavoriteInfoWrap.deepCopy(): FavoriteInfoWrap{
    val json = Gson().toJson(this)
    return Gson().fromJson(json,FavoriteInfoWrap::class.java)
}
