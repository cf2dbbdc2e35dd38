/*
 * Wraps a Plan with an id and remote path, builds slash-joined paths for its subcollections, and
 * answers date questions about the plan's schedule for the current user. Dates are kept as
 * yyyyMMdd strings and parsed into Calendars on every call. getDayIndexForDate turns a date into a
 * day count from the plan start, and the master lookups compare that count with each master's
 * start and duration. hasScheduleInFuture gates both active-master lookups, and
 * nextScheduleStartsIn builds on getActiveMaster. The lazily built scheduleMaster is the only
 * cached state; the user and trainer are fetched fresh from their repositories on each call.
 */
package com.seltafen.repository.components

import com.seltafen.fitness.support.extension.CalendarExtension
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ActiveMasterInfo
import com.seltafen.repository.data.DateMasterInfo
import com.seltafen.repository.data.MasterInfo
import com.seltafen.repository.data.Plan
import com.seltafen.repository.data.PlanState
import com.seltafen.repository.data.ScheduleMaster
import com.seltafen.repository.data.planEndDate

import java.util.Calendar
import java.util.Date
import java.util.HashMap

import org.json.JSONObject

/**
 * Holds _id and _path exactly as given; id and remotePath only return them.
 */
class PlanWrap(private val _id: String, private val _path: String, val plan: Plan) : Wrap {

    /**
     * Segments appended to remotePath by subCollection, so a remotePath of plans/p1 with WEEKS
     * gives plans/p1/weeks.
     */
    enum class SubCollections(val value: String) {
        AGGREGATE("aggregate"),
        WEEKS("weeks")
    }

    override val id: String get() {
        return _id
    }

    override val remotePath: String get() {
        return _path
    }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    /**
     * Returns the same Plan reference this wrap was built with.
     */
    override fun toDataObject(): Any {
        return plan
    }

    fun subCollection(sc: SubCollections) = "${remotePath}/${sc.value}"

    /**
     * Adds one more segment: plans/p1 with AGGREGATE and doc d gives plans/p1/aggregate/d; docId
     * is inserted as is.
     */
    fun documentOfCollection(sc: SubCollections, docId: String): String {
        return "${subCollection(sc)}/$docId"
    }

    /**
     * Built once on first access and stays null when plan.wom is null, which makes every master
     * lookup below yield null; a missing mlm becomes an empty map. Because it is cached, changes
     * to plan.wom after first access are not seen.
     */
    private val scheduleMaster by lazy {
        plan.wom?.let { ScheduleMaster(it, plan.mlm ?: HashMap()) }
    }

    /**
     * First of the pair is the id of the master covering today, second is the next master to start
     * with its start date as yyyyMMdd. Example: masters at start 0 and 7, each lasting 7 days,
     * with day index 3 give the first master's id and the second master starting 7 days after plan
     * start.
     */
    fun getActiveMaster(): Pair<String?, ActiveMasterInfo?> {
        if (!hasScheduleInFuture()) {
            return Pair(null, null)
        }
        val today = Calendar.getInstance()
        val planEnd = Calendar.getInstance().also {
            it.time = DateHelper.parse("yyyyMMdd", plan.planEndDate())
        }
        val planStart = Calendar.getInstance().also {
            it.time = DateHelper.parse("yyyyMMdd", plan.startDate)
        }
        val current = UserRepository.getCurrentUser()
        // Past the plan end, results are cleared unless the plan state is Activated; an Activated
        // user past the end goes on, but getDayIndexForDate then returns null, so neither master
        // is set and both pair values come back null.
        if (current?.planState() != PlanState.Activated && today.after(planEnd)) {
            return Pair(null, null)
        } else {
            var workoutActiveMaster: MasterInfo? = null
            var activeMaster: MasterInfo? = null
            val date = today.time

            val dayIndex = getDayIndexForDate(date)

            // before the plan starts, the first master is the upcoming one
            if (today.before(planStart)) {
                activeMaster = scheduleMaster?.masters?.getOrNull(0)
            } else if (dayIndex != null) {
                // A master covers the half-open range from start up to start + duration, so day 7
                // belongs to a master starting at 7, not to one of length 7 starting at 0.
                workoutActiveMaster =
                    scheduleMaster?.masters?.firstOrNull { (dayIndex >= it.start && dayIndex < (it.start + it.duration)) }
                // The first master in list order whose start is still ahead; a master starting
                // today counts as current, not next.
                activeMaster =
                    scheduleMaster?.masters?.firstOrNull { (dayIndex < it.start) }
            }
            // (current master id, next master with its start date)
            return if (activeMaster != null) {
                // Moves the plan start forward by the next master's start in days, so start 7
                // gives the date one week after plan start.
                val workoutStartDate =
                    CalendarExtension.addField(planStart, Calendar.DAY_OF_YEAR, activeMaster.start).time
                // If formatting the start date yields null, the next master is returned with an
                // empty start date string.
                Pair(
                    workoutActiveMaster?.id, ActiveMasterInfo(
                        activeMaster.id,
                        DateHelper.parseDate(workoutStartDate, "yyyyMMdd") ?: ""
                    )
                )
            } else {
                Pair(workoutActiveMaster?.id, null)
            }
        }
    }

    /**
     * Same steps as getActiveMaster but over scheduleMaster.mealMasters; the local named
     * workoutActiveMaster here holds the meal master covering today.
     */
    fun getActiveMealMaster(): Pair<String?, ActiveMasterInfo?> {
        if (!hasScheduleInFuture()) {
            return Pair(null, null)
        }
        val today = Calendar.getInstance()
        val planEnd = Calendar.getInstance().also {
            it.time = DateHelper.parse("yyyyMMdd", plan.planEndDate())
        }
        val planStart = Calendar.getInstance().also {
            it.time = DateHelper.parse("yyyyMMdd", plan.startDate)
        }
        val current = UserRepository.getCurrentUser()
        if (current?.planState() != PlanState.Activated && today.after(planEnd)) {
            return Pair(null, null)
        } else {
            var workoutActiveMaster: MasterInfo? = null
            var activeMaster: MasterInfo? = null
            val date = today.time

            val dayIndex = getDayIndexForDate(date)

            // before the plan starts, the first meal master is the upcoming one
            if (today.before(planStart)) {
                activeMaster = scheduleMaster?.mealMasters?.getOrNull(0)
            } else if (dayIndex != null) {
                workoutActiveMaster =
                    scheduleMaster?.mealMasters?.firstOrNull { (dayIndex >= it.start && dayIndex < (it.start + it.duration)) }
                activeMaster =
                    scheduleMaster?.mealMasters?.firstOrNull { (dayIndex < it.start) }
            }
            // (current master id, next master with its start date)
            return if (activeMaster != null) {
                val workoutStartDate =
                    CalendarExtension.addField(planStart, Calendar.DAY_OF_YEAR, activeMaster.start).time
                Pair(
                    workoutActiveMaster?.id, ActiveMasterInfo(
                        activeMaster.id,
                        DateHelper.parseDate(workoutStartDate, "yyyyMMdd") ?: ""
                    )
                )
            } else {
                Pair(workoutActiveMaster?.id, null)
            }
        }
    }

    /**
     * Null when the date falls before the plan start or after the plan end; otherwise the day
     * difference between the date and the start, taken on yyyyMMdd strings so the time of day does
     * not count. Start and end are re-parsed on every call.
     */
    fun getDayIndexForDate(date: Date): Int? {
        val planEnd = Calendar.getInstance().also {
            it.time = DateHelper.parse("yyyyMMdd", plan.planEndDate())
        }
        val planStart = Calendar.getInstance().also {
            it.time = DateHelper.parse("yyyyMMdd", plan.startDate)
        }
        val today = Calendar.getInstance()
        today.time = date
        if (today.before(planStart)) {
            return null
        }
        if (today.after(planEnd)) {
            return null
        }

        //Plan Start date offset
        val todayDateString = DateHelper.parseDate(today.time, "yyyyMMdd")
        val differenceInDays = DateHelper.getDaysDifference(
            todayDateString, DateHelper.parseDate(planStart.time, "yyyyMMdd"), "yyyyMMdd"
        )
        return differenceInDays

    }

    /**
     * True only when assigned_till and the plan start date are both set, the plan start is not
     * after assigned_till, and assigned_till is after today's midnight or falls on today.
     */
    fun hasScheduleInFuture(): Boolean {
        val user = UserRepository.getCurrentUser()?.user
        val assignedTill = user?.assigned_till
        if (assignedTill.isNullOrEmpty() || plan.startDate.isNullOrEmpty()) {
            return false
        }
        val assignedTillCalendar =
            Calendar.getInstance().also { it.time = DateHelper.parse("yyyyMMdd", assignedTill) }
        val ciPlanStart =
            Calendar.getInstance().also { it.time = DateHelper.parse("yyyyMMdd", plan.startDate) }
        if (ciPlanStart.after(assignedTillCalendar)) {
            return false
        }
        val cal = Calendar.getInstance()
        DateHelper.setToMidnight(cal)
        if (assignedTillCalendar.after(cal)) {
            return true
        }
        // An assigned_till of today parses to today's midnight, which equals cal rather than being
        // after it, so this check keeps today included.
        if (DateHelper.isToday(assignedTillCalendar.timeInMillis)) {
            return true
        }
        return false
    }

    /**
     * Without assigned_till or a plan start, the trainer's setting decides, and the result is
     * false when there is no trainer.
     */
    fun homeScheduleCardEnabled(date: String?): Boolean {
        val user = UserRepository.getCurrentUser()?.user
        val assignedTill = user?.assigned_till
        if (assignedTill.isNullOrEmpty() || plan.startDate.isNullOrEmpty()) {
            return TrainerRepository.getTrainer()?.showHomeScheduleCard() ?: false
        }
        // when the date is past assigned till, the trainer's home screen card setting decides
        return if (date != null && date > assignedTill) {
            TrainerRepository.getTrainer()?.showHomeScheduleCard() == true
        } else {
            false
        }
    }

    /**
     * Maps a date to the master covering it and the day within that master, dayIndex - start +
     * offset. Example: day 10 in a master starting at 7 with offset 2 gives 5. Null when the date
     * is outside the plan or no master covers it.
     */
    fun getMasterInfoForDate(date: Date): DateMasterInfo? {
        val dayIndex = getDayIndexForDate(date) ?: return null
        val activeMaster =
            scheduleMaster?.masters?.firstOrNull { (dayIndex >= it.start && dayIndex < (it.start + it.duration)) }
        return activeMaster?.let {
            DateMasterInfo(
                it.id,
                dayIndex - activeMaster.start + activeMaster.offset
            )
        }
    }

    /**
     * True when date is before assigned_till parsed to midnight or exactly equal to it, so a later
     * time on that same day gives false. False when there is no user or no assigned_till.
     */
    fun isDateUntilAssigned(date: Date): Boolean {
        val user = UserRepository.getCurrentUser() ?: return false
        val untilDate = user.user?.assigned_till ?: return false
        val untilCalendar = Calendar.getInstance().also {
            it.time = DateHelper.parse("yyyyMMdd", untilDate)
        }
        return date.before(untilCalendar.time) || date == untilCalendar.time
    }

    /**
     * Returns the days until the next master starts, or 0. It counts only when the trainer shows
     * next-schedule info and no master covers today. The given date is compared with the next
     * start as strings, but the count is measured from the current date, not from date.
     */
    fun nextScheduleStartsIn(date: String): Int {
        var startedIn = 0
        val showNextScheduleInfo = TrainerRepository.getTrainer()?.showsNextScheduleInfo() ?: false
        val activeMaster = getActiveMaster()
        if (showNextScheduleInfo && (activeMaster.first.isNullOrEmpty())) {
            val currentDate = DateHelper.format("yyyyMMdd", Date())
            val nextSchedule = activeMaster.second?.startDate
            if (nextSchedule != null && date < nextSchedule) {
                startedIn = DateHelper.getDaysDifference(nextSchedule, currentDate, "yyyyMMdd")
            }
        }
        return startedIn
    }

}
