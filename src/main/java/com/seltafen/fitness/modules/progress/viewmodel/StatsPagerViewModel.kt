/*
 * Builds the date-range tabs for a stats pager, either weekly or monthly, covering the active plan
 * from its start date up to today. The plan end is the start date plus the preferred duration
 * minus one day. Setting rangeType stores the type and starts an IO coroutine that posts the tab
 * list to mStatsDateRange, or posts null if there is no active plan, the user's plan is inactive,
 * or the plan starts in the future. Both builders step forward from the start date and stop at the
 * first period that begins after now. They end each tab no later than today and the plan end, and
 * pass dates as yyyyMMdd strings.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import android.app.Application
import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.support.extension.CalendarExtension.addField
import com.seltafen.fitness.support.extension.CalendarExtension.setField
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.PlanState
import java.time.LocalDate
import java.time.Period
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StatsPagerViewModel(val app: Application) : BaseScopeViewModel(app) {

    /**
     * Starts as weekly, but nothing is loaded until the rangeType setter runs, since that setter
     * is the only caller of getStatsRangeData.
     */
    private var mStatsRangeType = StatsRangeType.STATS_WEEKLY
    var rangeType: StatsRangeType
        get() {
            return mStatsRangeType
        }
        set(value) {
            // The field is assigned before the reload because the coroutine reads mStatsRangeType
            // to choose the builder; each set launches a new coroutine without cancelling earlier
            // ones.
            mStatsRangeType = value
            getStatsRangeData()
        }

    /**
     * Holds null when no tabs apply, so observers must handle a null list as well as an empty one.
     */
    val mStatsDateRange = MutableLiveData<List<StatsTabModel>>()

    private fun getStatsRangeData() {
        viewModelScope.launch(Dispatchers.IO) {
            val plan = PlanRepository.getActivePlan()?.plan
            // A missing plan or an inactive plan status both yield null rather than an empty list.
            if (plan == null || UserRepository.getCurrentUser()?.user?.current_plan_status == PlanState.Inactive.value) {
                mStatsDateRange.postValue(null)
                return@launch
            }
            val planStartDateStr = plan.startDate //format is in yyyyMMdd
            val planStatCal = Calendar.getInstance()
            planStatCal.time = DateHelper.getDate(planStartDateStr ?: "", "yyyyMMdd")
            //check with today's date, plan starts into future
            val todayCal = Calendar.getInstance()
            if (planStatCal.after(todayCal)) {
                mStatsDateRange.postValue(null)
                return@launch
            }

            if (mStatsRangeType == StatsRangeType.STATS_WEEKLY) {
                //find number of weeks
                mStatsDateRange.postValue(determineWeeklyRangeList(planStatCal))
            } else {
                //find number of months
                mStatsDateRange.postValue(determineMonthlyRangeList(planStatCal))
            }
        }
    }

    private fun determineMonthlyRangeList(planStatCal: Calendar): List<StatsTabModel> {
        val result = mutableListOf<StatsTabModel>()

        // The plan end is the start plus (duration − 1) days: a start of Jan 15 with a 30-day
        // duration ends Feb 13, and a null duration makes the end equal the start.
        val endDate = Calendar.getInstance()
        endDate.time = planStatCal.time
        endDate.addField(
            Calendar.DAY_OF_MONTH,
            PlanRepository.getPreferredPlanDuration()?.minus(1) ?: 0
        )

        // maxIt counts the months after the first, so maxIt + 1 tabs are built at most.
        var maxIt = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val period = Period.between(
                LocalDate.of(
                    planStatCal.get(Calendar.YEAR),
                    planStatCal.get(Calendar.MONTH) + 1,
                    planStatCal.get(Calendar.DAY_OF_MONTH)
                ),
                LocalDate.of(
                    endDate.get(Calendar.YEAR),
                    endDate.get(Calendar.MONTH) + 1,
                    endDate.get(Calendar.DAY_OF_MONTH)
                )
            )
            // Leftover days that spill into a further calendar month add a tab. Jan 15 to Mar 10 is
            // 1 month and 23 days, so maxIt is 2 and the loop runs i = 0..2.
            maxIt = period.months
            if (period.days > 0 && endDate.get(Calendar.DAY_OF_MONTH) < planStatCal.get(Calendar.DAY_OF_MONTH)) {
                maxIt++
            }
        } else {
            // On older APIs the month span is computed by hand across years, e.g. Nov 2023 (month
            // 10) to Feb 2024 (month 1) gives |10 − 11| + 1 + 1 = 3, so there are tabs for Nov,
            // Dec, Jan and Feb.
            if (endDate.get(Calendar.YEAR) != planStatCal.get(Calendar.YEAR)) {
                val diffInYear: Int =
                    endDate.get(Calendar.YEAR) - planStatCal.get(Calendar.YEAR)

                val diffInMonth =
                    Math.abs((planStatCal.get(Calendar.MONTH) - (11 * Math.abs(diffInYear)))) + 1 + endDate.get(
                        Calendar.MONTH
                    )
                maxIt = diffInMonth
            } else {
                // Within one year the span is the month difference, e.g. Jan (0) to Mar (2) gives
                // 2, so there are three tabs.
                maxIt = Math.abs(endDate.get(Calendar.MONTH) - planStatCal.get(Calendar.MONTH))
            }
        }
        for (i in 0..maxIt) {
            val startCalModified = Calendar.getInstance()
            startCalModified.time = planStatCal.time
            if (i > 0) {
                // After the first tab, each tab starts on the 1st of the i-th month after the
                // start month; the first keeps the plan's own start day.
                startCalModified.addField(Calendar.MONTH, i).setField(Calendar.DAY_OF_MONTH, 1)
            }
            if (startCalModified.after(Calendar.getInstance())) {
                return result
            }
            val max = startCalModified.getActualMaximum(Calendar.DAY_OF_MONTH)
            val endCalModified = Calendar.getInstance()
            endCalModified.time = startCalModified.time
            // This moves to the month's last day, e.g. Jan 15 with 31 days adds 16 days, giving
            // Jan 31.
            endCalModified.addField(Calendar.DAY_OF_MONTH, max - startCalModified.get(Calendar.DAY_OF_MONTH))
            if(endCalModified.after(endDate)){
                endCalModified.time = endDate.time
            }

            var startDate = DateHelper.parseDate(startCalModified.time, "yyyyMMdd")
            var endDateModified = DateHelper.parseDate(endCalModified.time, "yyyyMMdd")
            val todayDate = DateHelper.parseDate(Calendar.getInstance().time, "yyyyMMdd")

            // yyyyMMdd strings sort the same as their integer values, so the integer comparison
            // detects an end date after today.
            if (endDateModified?.toIntOrNull() != null && todayDate?.toIntOrNull() != null && Integer.parseInt(
                    endDateModified
                ) > Integer.parseInt(todayDate)
            ) {
                endDateModified = todayDate
            }
            startDate = startDate ?: ""
            endDateModified = endDateModified ?: ""
            result.add(
                StatsTabModel(
                    StatsRangeType.STATS_MONTHLY,
                    "",
                    startDate,
                    endDateModified
                )
            )
            if (i == maxIt) {
                break
            }
        }
        return result
    }

    private fun determineWeeklyRangeList(planStatCal: Calendar): List<StatsTabModel> {
        val result = mutableListOf<StatsTabModel>()

        val endDate = Calendar.getInstance()
        endDate.time = planStatCal.time
        endDate.addField(
            Calendar.DAY_OF_MONTH,
            PlanRepository.getPreferredPlanDuration()?.minus(1) ?: 0
        )

        // One tab per started week, e.g. 30 days gives ceil(4.29) − 1 = 4, so i runs 0..4 for five
        // tabs; a null duration gives −1 and no tabs.
        val maxIt = Math.ceil((PlanRepository.getPreferredPlanDuration()?.toDouble()?.div(7) ?: 0.0)).toInt() - 1
        for (i in 0..maxIt) {
            val startCalModified = Calendar.getInstance()
            startCalModified.time = planStatCal.time
            startCalModified.addField(Calendar.DAY_OF_MONTH, i * 7)
            //stop if start date is greater than current date
            if (startCalModified.after(Calendar.getInstance())) {
                return result
            }

            var startDate = DateHelper.parseDate(startCalModified.time, "yyyyMMdd")
            // addField mutates startCalModified, so startDate must be formatted on the line
            // before, or it would hold the end date.
            var endDateModified = DateHelper.parseDate(
                startCalModified.addField(Calendar.DAY_OF_MONTH, 6).time,
                "yyyyMMdd"
            )
            val todayDate = DateHelper.parseDate(Calendar.getInstance().time, "yyyyMMdd")
            val planEndDate = DateHelper.parseDate(endDate.time, "yyyyMMdd")
            if (endDateModified?.toIntOrNull() != null && todayDate?.toIntOrNull() != null && Integer.parseInt(
                    endDateModified
                ) > Integer.parseInt(todayDate)
            ) {
                endDateModified = todayDate
            }
            // The last partial week stops at the plan end, e.g. in a 30-day plan week 5 covers
            // only days 29–30.
            if (endDateModified?.toIntOrNull() != null && planEndDate?.toIntOrNull() != null && Integer.parseInt(
                    endDateModified
                ) > Integer.parseInt(planEndDate)
            ) {
                endDateModified = planEndDate
            }
            result.add(
                StatsTabModel(
                    StatsRangeType.STATS_WEEKLY,
                    "${rangeType.displayValue} ${i + 1}",
                    startDate ?: "",
                    endDateModified ?: ""
                )
            )
            if (i == maxIt) {
                break
            }
        }
        return result
    }
}
