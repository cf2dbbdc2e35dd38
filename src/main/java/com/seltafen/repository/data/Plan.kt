/*
 * Maps a plan record stored in Firestore, with each property's getter and setter annotated so that
 * reads and writes use the stored key names. Extension functions then derive figures from those
 * fields. pageableDuration picks the first usable length in days. planEndDate adds the preferred
 * duration to startDate, using the yyyyMMdd format. isSubscriptionOverdue checks the user's
 * renewal date against the current moment.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.extension.convertISODate
import com.google.firebase.firestore.PropertyName
import java.util.Calendar
import java.util.Date

data class Plan(

    @get:PropertyName("startDate")
    @set:PropertyName("startDate")
    var startDate: String? = null,

    @get:PropertyName("water")
    @set:PropertyName("water")
    var water: Double? = 0.0,

    @get:PropertyName("name")
    @set:PropertyName("name")
    var name: String? = null,

    @get:PropertyName("checkin_due_count")
    @set:PropertyName("checkin_due_count")
    var checkInDueCount: Int? = 0,

    @get:PropertyName("checkin_frequency")
    @set:PropertyName("checkin_frequency")
    var checkInFrequency: Int? = 0,

    @get:PropertyName("checkin_overdue_count")
    @set:PropertyName("checkin_overdue_count")
    var checkInOverDueCount: Int? = 0,

    @get:PropertyName("duration")
    @set:PropertyName("duration")
    var planDuration: Int? = 0,

    @get:PropertyName("subs_duration")
    @set:PropertyName("subs_duration")
    var subs_duration: Int? = null,

    @get:PropertyName("subs_duration_type")
    @set:PropertyName("subs_duration_type")
    var subs_duration_type: String? = null,

    @get:PropertyName("durationType")
    @set:PropertyName("durationType")
    var durationType: String? = null,

    @get:PropertyName("plan_state")
    @set:PropertyName("plan_state")
    var planState: String? = null,

    @get:PropertyName("weeks")
    @set:PropertyName("weeks")
    var weeks: List<String>? = null,

    @get:PropertyName("wom")
    @set:PropertyName("wom")
    var wom: HashMap<String, List<Range>>? = null,

    @get:PropertyName("mlm")
    @set:PropertyName("mlm")
    var mlm: HashMap<String, List<Range>>? = null,

    @get:PropertyName("grace_duration")
    @set:PropertyName("grace_duration")
    var graceDuration: Int = 0,
) : Model()

const val maxOpenDuration = 1000000

fun Plan.pageableDuration(): Int {
    // Cases are tried in order, so an expired plan with a positive grace period reports only the
    // grace days, whatever durations it has.
    return if (planState.equals(PlanState.Expired.value, true) && graceDuration > 0) {
        graceDuration
    } else if (subs_duration != null && (subs_duration ?: 0) > 0) {
        subs_duration ?: 0
    } else if ((planDuration ?: 0) > 0) {
        planDuration ?: 0
    } else {
        // The fallback counts seven days per weeks entry, so four entries give 28, and a null
        // weeks list gives 0.
        weeks?.size?.times(7) ?: 0
    }
}

fun Plan.preferredPlanDuration(): Int? {
    // Only null falls through, so a subscription duration of 0 still wins over planDuration.
    return subs_duration ?: planDuration
}

fun Plan.planEndDate(): String {
    val calendar = Calendar.getInstance()
    calendar.time = DateHelper.parse("yyyyMMdd", startDate)
    // The start day counts as day one, so a duration of 30 ends 29 days later. With no duration,
    // the end date is the start date itself.
    calendar.add(Calendar.DAY_OF_YEAR, (preferredPlanDuration() ?: 1) - 1)

    val date = Date(calendar.timeInMillis)
    return DateHelper.format("yyyyMMdd", date)
}

@Deprecated(message = "Use planEndDate()")
fun Plan.planLoggableEndDate(): String {
    return planEndDate()
}

fun Plan.isSubscriptionOverdue(user: User?): Boolean {
    val cal = Calendar.getInstance()
    val renewsOn = Calendar.getInstance()
    user?.subscription?.let {
        // Without a user, subscription or parsable renewal date, renewsOn keeps its creation time,
        // which is not before cal, so the result is false.
        it.renewsOn?.convertISODate()?.let { date ->
            renewsOn.time = date
            DateHelper.setToMidnight(renewsOn)
            // Moving to the next midnight means the plan counts as overdue only after the whole
            // renewal day has passed.
            renewsOn.add(Calendar.DAY_OF_YEAR, 1)
        }
    }
    return renewsOn.before(cal)
}
