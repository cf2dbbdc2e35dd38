/*
 * Parcelable bundle of a title, date, photo list and a replaceable string-keyed measurement map.
 */
package com.seltafen.fitness.modules.checkin.models

import android.os.Parcelable
import java.util.HashMap
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ComparePhotosModel (
        val title: String?,
        val date: String?,
        val imageList: List<PhotoModel>,
        var measurementMap: HashMap<String, MeasurementModel>): Parcelable
