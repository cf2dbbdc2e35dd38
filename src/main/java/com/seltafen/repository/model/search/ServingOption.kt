/*
 * Serving option with id, label and a Double size; @Parcelize generates the Parcelable code, and
 * serving_size maps to servingSize.
 */
package com.seltafen.repository.model.search

import android.os.Parcelable

import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ServingOption(
    @Json(name = "id") val id: String,
    @Json(name = "label") val label: String,
    @Json(name = "serving_size") val servingSize: Double
) : Parcelable
