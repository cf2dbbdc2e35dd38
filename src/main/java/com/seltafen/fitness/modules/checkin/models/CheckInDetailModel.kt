/*
 * Carries one check-in's week, date, photos and measurements as a Parcelable, plus connector and
 * edit flags.
 */
package com.seltafen.fitness.modules.checkin.models

import android.os.Parcelable
import com.seltafen.repository.data.CheckIn
import kotlinx.android.parcel.Parcelize

/**
 * Only showBottomConnector can change after construction; showTopConnector has no default and must
 * be passed.
 */
@Parcelize
data class CheckInDetailModel (val week: String?, val date: String?, val photos: List<PhotoModel>,
                                val measurementValues: List<MeasurementModel>, var showBottomConnector: Boolean = false, val showTopConnector: Boolean,
                                val checkIn: CheckIn? = null, val canEdit: Boolean = false) : Parcelable
