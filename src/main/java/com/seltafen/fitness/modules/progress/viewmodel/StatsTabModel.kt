/*
 * Parcelable value for one stats tab: its range type, title, and yyyyMMdd start and end dates.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class StatsTabModel(
    val tabType: StatsRangeType,
    val tabTitle: String,
    val tabStartDate: String,
    val tabEndDate: String
) : Parcelable
