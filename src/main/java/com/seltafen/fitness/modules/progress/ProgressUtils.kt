/*
 * Formats fitness progress data for display. It turns per-date measurement maps into a summary
 * model, second counts into localized time strings, and compliance numbers into capped, folded or
 * labelled values. The single object gets the Application through Koin and uses its resources for
 * the localized strings, so Koin must be started before those methods run. getMeasurementObject
 * walks the given dates in order and hands the first and last dates that have a value to
 * getDateDifference.
 */
package com.seltafen.fitness.modules.progress

import android.app.Application
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import com.seltafen.fitness.modules.checkin.models.ComparisonValueModel
import com.seltafen.fitness.modules.checkin.utils.MeasurementUnitUtils
import com.seltafen.fitness.modules.progress.model.MeasurementModel
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.NumberFormatter
import com.seltafen.fitness.support.utils.getDrawableWithTheme
import com.seltafen.fitness.support.utils.getMinuteSecond
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.data.HomeViewType
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.TrainerRepository
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import org.koin.core.KoinComponent
import org.koin.core.inject

object ProgressUtils : KoinComponent {

    /**
     * Resolved lazily on first access, not when the object is created.
     */
    val app: Application by inject()

    /**
     * Dates missing from the map, or lacking this model's key, are skipped. Of the rest, the first
     * sets start, the last sets date and itemValue, and every value is kept in parent. With values
     * 80 then 78, the difference is converted 78 minus converted 80.
     */
    fun getMeasurementObject(
        dates: List<String>,
        comparisonValueModel: ComparisonValueModel,
        measurementMap: HashMap<String, HashMap<String, Any>>
    ): MeasurementModel {
        var start: String? = null
        // Stays "-" when no date holds a value, so the model then shows a dash with a null value.
        var date: String? = "-"
        val dateKey = comparisonValueModel.name ?: app.getString(R.string.date)
        var itemValue: Double? = null
        val parent = ArrayList<Double>()

        (0 until dates.size).forEach {
            val meas = measurementMap[dates[it]]
            val value = meas?.get(comparisonValueModel.firestoreKey)?.toString()?.toDouble()
            if (value != null) {
                if (start == null) {
                    start = dates[it]
                }
                parent.add(value)
                itemValue = value.localUnit(comparisonValueModel.unitType.toString().toLowerCase()).toDouble()
                date = dates[it]
            }
        }
        // A difference and duration need at least two values; with one value or none, both are
        // "0".
        val differenceValue: String = if (parent.size > 1) {
            NumberFormatter.formatNumber(
                parent[parent.size - 1].localUnit(comparisonValueModel.unitType.toString().toLowerCase())
                    .minus(parent[0].localUnit(comparisonValueModel.unitType.toString().toLowerCase()))
            )
        } else {
            "0"
        }

        val duration = if (parent.size > 1)
            getDateDifference(start, date)
        else "0"

        return MeasurementModel(
            dateKey, itemValue, date, duration, differenceValue,
            5
        )
    }


    /**
     * Both dates are parsed as yyyyMMdd, and the millisecond gap is converted to whole days by
     * truncation, so dates ten days apart give "10". It is only called with two or more values, so
     * both arguments are non-null here.
     */
    private fun getDateDifference(startDate: String?, endDate: String?): String {
        val dateFormatter = DateHelper.getFormatter("yyyyMMdd")
        return TimeUnit.DAYS.convert(
            dateFormatter.parse(endDate)!!.time - dateFormatter.parse(startDate)!!.time,
            TimeUnit.MILLISECONDS
        ).toString()
    }

    fun getSpinnerList(): MutableList<String> {
        val spinnerList = arrayListOf<String>()
        // A null displayName becomes an empty entry, so positions keep matching the order of
        // getMeasurable.
        MeasurementUnitUtils.getMeasurable().forEach {
            spinnerList.add(it.displayName ?: "")
        }

        return spinnerList
    }

    /**
     * Zero gives a dash and under sixty seconds gives the less-than-a-minute text. Otherwise the
     * colon count of getMinuteSecond's output decides: more than one colon reads the fields as
     * hours then minutes, and a single field is read as minutes. Every returned time string ends
     * with a space.
     */
    fun getTimeString(second: Int, isFullQualifier: Boolean = false): String {
        if (second == 0) {
            return app.resources.getString(R.string.summary_dash)
        } else if (second < 60) {
            return app.resources.getString(R.string.stats_duration_less_than_min)
        }
        val time = getMinuteSecond(second)
        val list = time.split(":")
        val length = time.count {
            it == ':'
        }
        if (length > 1) {
            val hr = list.getOrNull(0) ?: "0"
            val min = list.getOrNull(1) ?: "0"
            // Nonzero minutes show both hours and minutes, with full or short qualifiers.
            // Otherwise only hours show, using the plural for more than one.
            return if (min.toIntOrNull() ?: 0 > 0) {
                "${hr.toInt()} ${app.getString(
                    if (isFullQualifier)
                        R.string.hr
                    else
                        R.string.hr_small
                )} ${min.toInt()} ${app.getString(
                    if (isFullQualifier)
                        R.string.mins
                    else
                        R.string.min_small
                )} "

            } else {
                "${hr.toInt()} ${if ((hr.toIntOrNull()
                        ?: 0) > 1
                ) app.getString(R.string.hrs) else app.getString(R.string.hr)} "
            }
        } else {
            val min = list.getOrNull(0)
            val minString = min?.replace("00", "0") ?: "0"
            return "${minString.toInt()} ${if ((minString.toIntOrNull()
                    ?: 0) > 1
            ) app.getString(R.string.mins) else app.getString(R.string.min)} "

        }
    }

    /**
     * Only the upper bound is capped; negative values pass through unchanged.
     */
    fun checkMaxCompliance(value: Int): Int {
        return if (value > 100) 100 else value
    }

    fun checkMaxCompliance(value: Double): Double {
        return if (value > 100) 100.0 else value
    }

    fun checkZeroProgress(value: String): String {
        return if (value == "0") app.getString(R.string.summary_dash) else value
    }

    /**
     * Both -1 and 0 show a dash. Values in (0, 1] become "1", because 0.3 would otherwise round to
     * "0". Others round half up, so 2.5 gives "3".
     */
    fun checkZeroProgress(value: Double): String {
        return when (value) {
            -1.0 -> app.getString(R.string.summary_dash)
            0.0 -> app.getString(R.string.summary_dash)
            else -> {
                if (value >= 0 && value <= 1) {
                    "1"
                } else {
                    value.roundToInt().toString()
                }
            }
        }
    }

    fun getStatsStatusBackground(value: Int, color: String): Drawable? {
        val background =
            getDrawableWithTheme(
                app,
                R.drawable.cornered_background_theme,
                R.style.Custom_View_Theme_StatusNormal
            )
        // The drawable is mutated first so the tint does not change shared state used by other
        // drawables from the same resource. The color needs six hex digits without '#', and 0D
        // becomes the alpha byte.
        background?.mutate()?.setColorFilter(Color.parseColor("#0D$color"), PorterDuff.Mode.SRC_IN)
        return background
    }

    fun getStatsStatusTextColor(
        value: Int,
        type: HomeViewType
    ): Pair<String?, String?>? {
        // The trainer's compliance marks for this view type win, and app config is used only when
        // those are null.
        val complianceConfig = TrainerRepository.getTrainer()?.trainer?.complianceMark?.get(type.value)
            ?: ConfigRepository.getAppConfig()?.getStatsComplianceMarkInfo(
                type.value
            )
        // Entries without a below value are dropped and the rest are sorted ascending. The first
        // threshold the value fits wins: with thresholds 50 and 80, a value of 60 gets the 80
        // entry. A value above every threshold returns null.
        val mapList = complianceConfig?.filter {
            it.below != null
        }?.sortedBy {
            it.below ?: 0
        }

        mapList?.forEach {
            if (value <= (it.below ?: 0)) {
                return Pair(it.label, it.color)
            }
        }
        return null
    }

    /**
     * Up to 30 days shows days, 31 to 91 shows rounded weeks, and above 91 shows rounded months.
     * So 45 gives 6 weeks (6.43) and 100 gives 3 months.
     */
    fun getProgressionDayDurationValue(duration: Int): String {
        return when {
            duration <= 30 -> app.resources.getQuantityString(
                R.plurals.user_progress_in_days,
                duration,
                duration
            )
            duration in 31..91 ->
                app.resources.getQuantityString(
                    R.plurals.user_progress_in_weeks,
                    (duration / 7.0).roundToInt(),
                    (duration / 7.0).roundToInt()
                )
            duration > 91 -> app.resources.getQuantityString(
                R.plurals.user_progress_in_months,
                (duration / 30.0).roundToInt(),
                (duration / 30.0).roundToInt()
            )

            else -> app.resources.getQuantityString(R.plurals.user_progress_in_days, duration, duration)
        }
    }

    /**
     * Both parts are zero-padded to two digits and a zero part is dropped: 45 gives "45 s", 120
     * gives "02 m" and 125 gives "02 m 05 s". Zero seconds gives "00 s".
     */
    fun getProgressMinSecString(seconds: Int): String {
        var minute = (seconds / 60).toString()
        var sec = (seconds % 60).toString()
        if (minute.length == 1) {
            minute = "0$minute"
        }

        if (sec.length == 1) {
            sec = "0$sec"
        }
        if (minute == "00") return "$sec s" else if (sec == "00") return "$minute m"
        return "$minute m $sec s"
    }

    /**
     * Values up to 100 pass unchanged and values between 100 and 200 fold back, so 130 gives 70.
     * Values of 200 or more give 0.
     */
    fun parabolicCompliance(value: Double): Double {
        return when {
            value >= 200 -> {
                0.0
            }
            value > 100 -> {
                100 - (value % 100)
            }
            else -> {
                value
            }
        }
    }
}
