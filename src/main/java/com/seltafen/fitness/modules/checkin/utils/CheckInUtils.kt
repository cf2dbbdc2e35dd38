/*
 * Works out which check-in card a user should see, by building a plan's schedule of check-in tags
 * (yyyyMMdd strings) and comparing today with the nearest tag and with the last check-in.
 * getCheckInCard calls getTargetTagList, picks the latest tag not after today, then hands off to
 * getNextCheckInCard or getNextDueCard, which style their subtitles with getDueInText or
 * getOverDueText. Frequency, due window and overdue window come first from the user's overrides,
 * then the trainer's config, then the plan. Separately, it compresses progress photos into the
 * app's checkIn pictures folder and builds the map sent for a new check-in. Photo conversion and
 * week or day labels use the Koin-injected Application.
 */
package com.seltafen.fitness.modules.checkin.utils

import android.app.Application
import android.net.Uri
import android.os.Environment
import android.text.Spannable
import android.text.SpannableStringBuilder
import androidx.core.content.res.ResourcesCompat
import com.seltafen.fitness.modules.checkin.models.MeasurementModel
import com.seltafen.fitness.modules.checkin.models.PhotoModel
import com.seltafen.fitness.support.common.ProgressImageType
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.R
import com.seltafen.repository.components.CheckInImageType
import com.seltafen.repository.components.MeasurementWrap
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.CheckIn
import com.seltafen.repository.data.CheckInConfig
import com.seltafen.repository.data.Photo
import com.seltafen.repository.data.Plan
import com.seltafen.repository.data.PlanState
import com.seltafen.repository.data.QuestionCell
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.EnumMap
import kotlin.math.roundToInt
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Tag given to the first card when a plan has no check-in yet; getWeekNumber and getDayNumber both
 * map it to the first day.
 */
const val SPECIAL_DATE = "00000000"

/**
 * Pattern for every tag and date string here. Because it is zero-padded year-month-day, plain
 * string comparison (>=, compareTo) orders these values by date, which getCheckInCard and
 * getRecurringDays rely on.
 */
const val DATE_FORMAT = "yyyyMMdd"

/**
 * Days per week used to turn a day gap into a week number in getWeekNumber.
 */
const val WEEK_DAY_COUNT = 7

private const val compressedImageQuality = 80

private const val compressedFileMaxSize = 1920f

private const val ASPECT_RATIO = 2f / 3f

object CheckInUtils : KoinComponent {
    /**
     * Resolved lazily by Koin on first use, so Koin must be started before any member that reads
     * it runs.
     */
    val app: Application by inject()

    fun getMeasurements(measurement: Map<String, Double?>?): List<MeasurementModel> {
        return MeasurementUnitUtils.getMeasurementForCheckinList(measurement)
    }

    fun getMeasurementsWrap(measurement: Map<String, Double?>?): List<MeasurementWrap> {
        return MeasurementUnitUtils.getMeasurableWrapFromObject(measurement)
    }

    /**
     * A null photo gives an empty list. Otherwise there are always three models, in the order
     * FRONT, SIDE, BACK, even when a side has no image. Each side shares the record's aspect (2.0f
     * when null) and falls back to the record's identifier when the side has none.
     */
    fun getPhotos(date: String?, photo: Photo?): List<PhotoModel> {
        val photos = ArrayList<PhotoModel>()
        if (photo == null) {
            return photos
        }

        run {
            val type = CheckInImageType.FRONT
            val url = photo?.front
            val aspect = photo?.aspect ?: 2.0f
            val identifier = photo?.front?.identifier ?: photo.identifier
            // The last argument is true only when the side exists and its completed flag is false.
            // A missing side or a null flag gives false.
            photos.add(
                PhotoModel(
                    type, date, url, aspect, identifier, null, !(photo?.front?.completed ?: true)
                )
            )
        }

        run {
            val type = CheckInImageType.SIDE
            val url = photo?.side
            val aspect = photo?.aspect ?: 2.0f
            val identifier = photo?.side?.identifier ?: photo.identifier
            photos.add(
                PhotoModel(
                    type, date, url, aspect, identifier, null, !(photo?.side?.completed ?: true)
                )
            )
        }

        run {
            val type = CheckInImageType.BACK
            val url = photo?.back
            val aspect = photo?.aspect ?: 2.0f
            val identifier = photo?.back?.identifier ?: photo.identifier
            photos.add(
                PhotoModel(
                    type, date, url, aspect, identifier, null, !(photo?.back?.completed ?: true)
                )
            )
        }
        return photos
    }

    /**
     * Returns null when either date is null. Otherwise it returns the day-one label for the
     * placeholder tag, for a target on or before the plan start, or for a date that fails to
     * parse. In any other case it returns a week label from the day gap.
     */
    fun getWeekNumber(planStartDate: String?, targetDate: String?): String? {
        if (targetDate == "00000000")
            return app.getString(R.string.dayTitle) + " 1"

        if (planStartDate != null && targetDate != null) {
            try {
                val planDateDate = DateHelper.parse("yyyyMMdd", planStartDate)
                val currentDateDate = DateHelper.parse("yyyyMMdd", targetDate)
                val repeat = WEEK_DAY_COUNT
                return if (planDateDate.time == currentDateDate.time || planDateDate.time > currentDateDate.time) {
                    app.getString(R.string.dayTitle) + " 1"
                } else {
                    val diff = kotlin.math.abs(
                        DateHelper.getDaysDifference(
                            targetDate, planStartDate, "yyyyMMdd"
                        )
                    )
                    // Ceiling division, plus one more week when the gap is an exact multiple of 7.
                    // Gap 6 gives week 1, gap 7 gives 1+1=2, gap 8 gives 2, and gap 14 gives 3. A
                    // new week therefore starts on days 7, 14 and so on after the start.
                    var weekNumber = (kotlin.math.ceil(diff.toDouble() / repeat.toDouble())).toInt()
                    if (weekNumber > 0 && diff % repeat == 0) {
                        weekNumber += 1
                    }
                    if (weekNumber > 0) {
                        app.getString(R.string.weekTitle) + " " + weekNumber
                    } else {
                        app.getString(R.string.dayTitle) + " 1"
                    }
                }
            } catch (ignored: Exception) {
            }
            // Reached only when parsing or differencing threw, because the try block returns on
            // every path.
            return app.getString(R.string.dayTitle) + " 1"
        } else {
            return null
        }
    }

    /**
     * Kept alongside getCheckInCard and differs only in its first branches. With no plan and no
     * check-in it offers a first check-in; with no plan but a check-in it gives null.
     */
    @Deprecated(message = "Not in use")
    fun getCheckInCardOld(
        app: Application, activePlanData: Plan?, lastCheckIn: CheckIn?, forHome: Boolean = false,
        checkInConfig: CheckInConfig?,
    ): CheckInCard? {
        val cDate = DateHelper.getCurrentDate("yyyyMMdd")
        val checkIn: CheckInCard?
        when {
            activePlanData == null && lastCheckIn == null -> {
                checkIn = CheckInCard(
                    CheckInState.CHECK_IN_NOW,
                    "00000000",
                    app.getString(R.string.checkInNow),
                    SpannableStringBuilder(app.getString(R.string.empty_text)),
                    true
                )
            }
            activePlanData == null && lastCheckIn != null -> {
                checkIn = null
            }
            activePlanData != null -> {
                val targetTagList = getTargetTagList(activePlanData, lastCheckIn, checkInConfig)
                var index = 0
                for (i in targetTagList.indices.reversed()) {
                    if (cDate >= targetTagList[i]) {
                        index = i
                        break
                    }
                }
                val hasNextEntry = index + 1 < targetTagList.size &&
                        lastCheckIn?.tag.equals(targetTagList[index + 1])
                if (lastCheckIn?.tag == targetTagList[index]) {
                    checkIn = getNextCheckInCard(
                        index, targetTagList, cDate, activePlanData, hasNextEntry,
                        forHome, lastCheckIn
                    )
                } else {
                    if (getDiff(cDate, targetTagList[index]) == 0) {
                        checkIn = CheckInCard(
                            CheckInState.CHECK_IN_NOW,
                            targetTagList[index],
                            app.getString(R.string.checkInNow),
                            SpannableStringBuilder(app.getString(R.string.empty_text)),
                            true
                        )
                    } else if (getDiff(cDate, targetTagList[index]) <= 0) {
                        checkIn = if (getDiff(
                                targetTagList[index],
                                cDate
                            ) <= (getCheckinDueCount(activePlanData) ?: 0)
                        ) {
                            if (lastCheckIn?.date == cDate) {
                                CheckInCard(
                                    CheckInState.NEXT_ENTRY_DUE,
                                    targetTagList[index],
                                    "",
                                    getDueInText(
                                        app.resources.getQuantityString(
                                            R.plurals.due_in_text,
                                            getDiff(targetTagList[index], cDate),
                                            getDiff(targetTagList[index], cDate)
                                        ), app
                                    ),
                                    false,
                                    getDiff(targetTagList[index], cDate)
                                )
                            } else {
                                CheckInCard(
                                    CheckInState.NEXT_ENTRY_DUE,
                                    targetTagList[index],
                                    app.getString(R.string.checkInNow),
                                    getDueInText(
                                        app.resources.getQuantityString(
                                            R.plurals.due_in_text,
                                            getDiff(targetTagList[index], cDate),
                                            getDiff(targetTagList[index], cDate)
                                        ), app
                                    ),
                                    true,
                                    getDiff(targetTagList[index], cDate)
                                )
                            }
                        } else {
                            if (activePlanData?.planState == PlanState.Activated.value) {
                                getNextDueCard(
                                    app, cDate, targetTagList[index], forHome,activePlanData
                                )
                            } else {
                                null
                            }
                        }
                    } else {
                        val dayDiff = getDiff(cDate, targetTagList[index])
                        val checkinOverdueCount = getCheckinOverdueCount(activePlanData)
                        checkIn = if (dayDiff <= (checkinOverdueCount ?: 0)) {
                            CheckInCard(
                                CheckInState.CURRENT_OVERDUE,
                                targetTagList[index],
                                app.getString(R.string.checkInNow),
                                getOverDueText(
                                    app.resources.getQuantityString(
                                        R.plurals.overdue_by_text,
                                        getDiff(cDate, targetTagList[index]),
                                        getDiff(
                                            cDate,
                                            targetTagList[index]
                                        )
                                    ), app
                                ),
                                true,
                                getDiff(cDate, targetTagList[index])
                            )
                        } else {
                            getNextCheckInCard(
                                index, targetTagList, cDate, activePlanData, hasNextEntry,
                                forHome, lastCheckIn
                            )
                        }
                    }
                }
            }
            else -> {
                checkIn = null
            }
        }
        return checkIn
    }


    /**
     * Gives null without a plan. With a plan but no last check-in, it returns a clickable
     * check-in-now card on the placeholder tag without building a schedule. Otherwise it chooses a
     * card from where today falls against the schedule.
     */
    fun getCheckInCard(
        app: Application, activePlanData: Plan?, lastCheckIn: CheckIn?, forHome: Boolean = false,
        checkInConfig: CheckInConfig?,
    ): CheckInCard? {
        val cDate = DateHelper.getCurrentDate("yyyyMMdd")
        val checkIn: CheckInCard?
        when {
            activePlanData != null -> {
                if (lastCheckIn == null) {
                    checkIn = CheckInCard(
                        CheckInState.CHECK_IN_NOW,
                        "00000000",
                        app.getString(R.string.checkInNow),
                        SpannableStringBuilder(app.getString(R.string.empty_text)),
                        true
                    )
                    return checkIn
                }

                // The list cannot be empty, because getTargetTagList adds the end date when
                // nothing else was added, so the index lookups below stay in range.
                val targetTagList = getTargetTagList(activePlanData, lastCheckIn, checkInConfig)
                var index = 0
                // Finds the latest tag not after today by string comparison. If today is before
                // every tag, index stays 0 and points at the first tag, which is still ahead.
                for (i in targetTagList.indices.reversed()) {
                    if (cDate >= targetTagList[i]) {
                        index = i
                        break
                    }
                }
                // True when the last check-in was already made for the tag after the current one,
                // i.e. the user checked in early.
                val hasNextEntry = index + 1 < targetTagList.size &&
                        lastCheckIn?.tag.equals(targetTagList[index + 1])
                // The current tag is already done, so the card is about the following tag.
                if (lastCheckIn?.tag == targetTagList[index]) {
                    checkIn = getNextCheckInCard(
                        index, targetTagList, cDate, activePlanData, hasNextEntry,
                        forHome, lastCheckIn
                    )
                } else {
                    // The code reads getDiff(cDate, tag) as days since the tag: 0 means the tag is
                    // today, negative means it is still ahead, positive means it has passed.
                    if (getDiff(cDate, targetTagList[index]) == 0) {
                        checkIn = CheckInCard(
                            CheckInState.CHECK_IN_NOW,
                            targetTagList[index],
                            app.getString(R.string.checkInNow),
                            SpannableStringBuilder(app.getString(R.string.empty_text)),
                            true
                        )
                    } else if (getDiff(cDate, targetTagList[index]) <= 0) {
                        // A negative gap happens only through the index-0 fallback, when today is
                        // before the first tag. Example: with a due count of 2, a tag 2 days ahead
                        // gets a due card, while one 3 days ahead goes to getNextDueCard or gives
                        // null.
                        checkIn = if (getDiff(
                                targetTagList[index],
                                cDate
                            ) <= (getCheckinDueCount(activePlanData) ?: 0)
                        ) {
                            // When a check-in was already made today, the card keeps the due text
                            // but has an empty title and is not clickable.
                            if (lastCheckIn?.date == cDate) {
                                CheckInCard(
                                    CheckInState.NEXT_ENTRY_DUE,
                                    targetTagList[index],
                                    "",
                                    getDueInText(
                                        app.resources.getQuantityString(
                                            R.plurals.due_in_text,
                                            getDiff(targetTagList[index], cDate),
                                            getDiff(targetTagList[index], cDate)
                                        ), app
                                    ),
                                    false,
                                    getDiff(targetTagList[index], cDate)
                                )
                            } else {
                                CheckInCard(
                                    CheckInState.NEXT_ENTRY_DUE,
                                    targetTagList[index],
                                    app.getString(R.string.checkInNow),
                                    getDueInText(
                                        app.resources.getQuantityString(
                                            R.plurals.due_in_text,
                                            getDiff(targetTagList[index], cDate),
                                            getDiff(targetTagList[index], cDate)
                                        ), app
                                    ),
                                    true,
                                    getDiff(targetTagList[index], cDate)
                                )
                            }
                        } else {
                            // A far-off first tag shows a card only for an activated plan;
                            // getNextDueCard may still return null when forHome is set.
                            if (activePlanData?.planState == PlanState.Activated.value) {
                                getNextDueCard(
                                    app, cDate, targetTagList[index], forHome,activePlanData
                                )
                            } else {
                                null
                            }
                        }
                    } else {
                        val dayDiff = getDiff(cDate, targetTagList[index])
                        val checkinOverdueCount = getCheckinOverdueCount(activePlanData)
                        // Example: with an overdue count of 3, a tag 3 days past still gives a
                        // clickable overdue card counting 3. At 4 days the window has closed, so
                        // the next tag is considered instead. A null count allows only 0, so any
                        // past tag skips ahead.
                        checkIn = if (dayDiff <= (checkinOverdueCount ?: 0)) {
                            CheckInCard(
                                CheckInState.CURRENT_OVERDUE,
                                targetTagList[index],
                                app.getString(R.string.checkInNow),
                                getOverDueText(
                                    app.resources.getQuantityString(
                                        R.plurals.overdue_by_text,
                                        getDiff(cDate, targetTagList[index]),
                                        getDiff(
                                            cDate,
                                            targetTagList[index]
                                        )
                                    ), app
                                ),
                                true,
                                getDiff(cDate, targetTagList[index])
                            )
                        } else {
                            getNextCheckInCard(
                                index, targetTagList, cDate, activePlanData, hasNextEntry,
                                forHome, lastCheckIn
                            )
                        }
                    }
                }
            }
            else -> {
                checkIn = null
            }
        }
        return checkIn
    }

    /**
     * Builds the card for the tag after tagIndex, or for the one after that when hasNextEntry says
     * the next one is already done. It gives null when the needed tag does not exist.
     */
    private fun getNextCheckInCard(
        tagIndex: Int,
        tagList: List<String>,
        cDate: String,
        plan: Plan,
        hasNextEntry: Boolean,
        forHome: Boolean,
        lastCheckIn: CheckIn?,
    ): CheckInCard? {

        if (tagIndex + 1 < tagList.size) {
            return if (hasNextEntry) {
                // Two tags ahead must exist; when the user has checked in for the final tag, there
                // is nothing left to show.
                if (tagIndex + 2< tagList.size) {
                    getNextDueCard(
                        app, cDate, tagList[tagIndex + 2], forHome,plan
                    )
                } else {
                    null
                }
            } else {
                // Inside the due window, the card is clickable unless a check-in was made today.
                // Outside it, the card still shows the due text and day count but has an empty
                // title and cannot be tapped.
                if (getDiff(tagList[tagIndex + 1], cDate) <= (getCheckinDueCount(plan) ?: 0)) {
                    if (lastCheckIn?.date == cDate) {
                        CheckInCard(
                            CheckInState.NEXT_ENTRY_DUE,
                            tagList[tagIndex + 1],
                            "",
                            getDueInText(
                                app.resources.getQuantityString(
                                    R.plurals.due_in_text,
                                    getDiff(tagList[tagIndex + 1], cDate),
                                    getDiff(tagList[tagIndex + 1], cDate)
                                ), app
                            ),
                            false,
                            getDiff(tagList[tagIndex + 1], cDate)
                        )
                    } else {
                        CheckInCard(
                            CheckInState.NEXT_ENTRY_DUE,
                            tagList[tagIndex + 1],
                            app.getString(R.string.checkInNow),
                            getDueInText(
                                app.resources.getQuantityString(
                                    R.plurals.due_in_text,
                                    getDiff(tagList[tagIndex + 1], cDate),
                                    getDiff(tagList[tagIndex + 1], cDate)
                                ), app
                            ),
                            true,
                            getDiff(tagList[tagIndex + 1], cDate)
                        )
                    }
                } else {
                    CheckInCard(
                        CheckInState.NEXT_ENTRY_DUE,
                        tagList[tagIndex + 1],
                        app.getString(R.string.empty_text),
                        getDueInText(
                            app.resources.getQuantityString(
                                R.plurals.due_in_text,
                                getDiff(tagList[tagIndex + 1], cDate),
                                getDiff(tagList[tagIndex + 1], cDate)
                            ), app
                        ),
                        false,
                        getDiff(tagList[tagIndex + 1], cDate)
                    )
                }
            }
        } else {
            return null
        }
    }

    /**
     * True once the days since plan start reach frequency minus due count. With frequency 7 and
     * due count 2, it is true from day 5. A null setting counts as 0.
     */
    private fun shouldShowCheckInForFirstWeek(activePlanData: Plan): Boolean {
        val cDate = DateHelper.getCurrentDate("yyyyMMdd")
        val pDate = activePlanData.startDate

        val diff =
            DateHelper.getDaysDifference(cDate, pDate, "yyyyMMdd").toInt()

        return diff >= (getCheckinFrequency(activePlanData) ?: 0) - (getCheckinDueCount(
            activePlanData
        ) ?: 0)
    }

    /**
     * Builds the ordered schedule of check-in tags from the plan start up to its end date. A
     * LinkedHashSet keeps insertion order and drops repeated dates. The calendar anchor is mutated
     * in place: first by the specific-day shift, then by getRecurringDays.
     */
    private fun getTargetTagList(
        aPlanDate: Plan,
        lastCheckIn: CheckIn?,
        checkInConfig: CheckInConfig?,
    ): List<String> {
        val pDate = aPlanDate.startDate
        // subs_duration takes precedence; planDuration is used only when subs_duration is null.
        val endDate = aPlanDate.subs_duration?.let { getEndDate(pDate, it) } ?: getEndDate(
            pDate, aPlanDate.planDuration
        )
        val finalList = LinkedHashSet<String>()

        val pDateData =
            DateHelper.parse("yyyyMMdd", pDate)
        val endDateData =
            DateHelper.parse("yyyyMMdd", endDate)
        // Parsed only for a non-empty tag. An empty-string tag skips both the start-date entry and
        // the after-last-check-in check, so the first scheduled date is added unconditionally.
        val lastCheckInDate = if (!lastCheckIn?.tag.isNullOrEmpty()) {
            DateHelper.parse(
                "yyyyMMdd",
                lastCheckIn?.tag
            )
        } else {
            null
        }

        val currentDatePlanStart = Calendar.getInstance()
        val originalStart = Calendar.getInstance()
        originalStart.time = pDateData
        currentDatePlanStart.time = pDateData

        // The start date is listed only before any tagged check-in exists; once one exists,
        // earlier tags are not rebuilt.
        if (lastCheckIn?.tag == null) {
            //adding the first checkIn (start date) without any check from settings
            finalList.add(
                DateHelper.format(
                    "yyyyMMdd", currentDatePlanStart.time
                )
            )
        }

        //adding the first checkIn from settings
        currentDatePlanStart.add(
            Calendar.DAY_OF_MONTH, (getCheckinFrequency(aPlanDate) ?: 7) - 1
        )
        // The user's override wins over checkInConfig for both the flag and the day list. Shifting
        // applies only when the flag is true and a list exists.
        val shouldCheckinBeEnabledOnSpecificDays =
            UserRepository.getCurrentUser()?.user?.overrides?.checkin_config?.enableSpecificDayCheckIn
                ?: checkInConfig?.enableSpecificDayCheckIn

        val specificDays = UserRepository.getCurrentUser()?.user?.overrides?.checkin_config?.specificDayCheckins
            ?: checkInConfig?.specificDayCheckins
        if (shouldCheckinBeEnabledOnSpecificDays == true && specificDays != null) {
            lastMatchingDay(currentDatePlanStart, specificDays)
        }

        //if the first checkIn is created we won't add it again
        if (
            endDateData.time > currentDatePlanStart.time.time
        ) {
            // The first scheduled date is kept only if it is before the end date, and when a
            // tagged check-in exists, also after that tag and after the plan start. A specific-day
            // shift can move it back past either, and then it is dropped.
            if (lastCheckInDate != null) {
                if (
                    currentDatePlanStart.time.time > lastCheckInDate.time &&
                    currentDatePlanStart.time > originalStart.time
                ) {
                    finalList.add(
                        DateHelper.format(
                            "yyyyMMdd",
                            currentDatePlanStart.time
                        )
                    )
                }
            } else {
                finalList.add(
                    DateHelper.format(
                        "yyyyMMdd", currentDatePlanStart.time
                    )
                )
            }

        }
        //adding all the checkIn tags
        finalList.addAll(
            getRecurringDays(
                currentDatePlanStart, endDateData, getCheckinFrequency(aPlanDate) ?: 7
            )
        )
        // Ensures the end date is offered and guarantees a non-empty list. Example: start day 0,
        // frequency 7, 20 days gives end day 19 and tags day 0, 6, 13, then 19. With 21 days, the
        // recurring step lands exactly on day 20, so nothing more is added.
        if (finalList.isEmpty() || finalList.last() != endDate) {
            //adding the last checkIn
            finalList.add(endDate)
        }
        return finalList.toMutableList()
    }

    /**
     * Steps cal forward by frequency before recording each date, so the starting anchor is never
     * included. The last step may pass toDate and is then discarded. Frequency must be positive,
     * or cal never reaches toDate.
     */
    private fun getRecurringDays(cal: Calendar, toDate: Date, frequency: Int): List<String> {
        val dayList = ArrayList<String>()
        while (cal.time.time < toDate.time) {
            cal.add(Calendar.DAY_OF_MONTH, frequency)
            val date = DateHelper.format("yyyyMMdd", cal.time)

            if (date.compareTo(DateHelper.format("yyyyMMdd", toDate)) <= 0) {
                dayList.add(date)
            }
        }

        return dayList
    }

    /**
     * Moves cal back one day at a time until its day of week is in fixedDays, moving at most 8
     * days. When no day matches, for example with an empty list, cal ends 8 days earlier.
     */
    private fun lastMatchingDay(cal: Calendar, fixedDays: List<String>) {
        val iteratableDays = daysInInt(fixedDays)
        for (i in 0..7) {
            // A match depends on DateHelper.dayFromStringToInt returning numbers on the
            // Calendar.DAY_OF_WEEK scale.
            if (iteratableDays.contains(cal.get(Calendar.DAY_OF_WEEK))) {
                break
            }
            cal.add(Calendar.DAY_OF_MONTH, -1)
        }
    }

    /**
     * Each name is trimmed before conversion, so spaces around comma-separated entries do not
     * matter.
     */
    private fun daysInInt(daysInString: List<String>): List<Int> {
        val days = mutableListOf<Int>()
        daysInString.forEach {
            days.add(DateHelper.dayFromStringToInt(it.trim()))
        }
        return days
    }

    /**
     * Days until the tag decide the card. Inside the due count it is clickable with the check-in
     * title; beyond it, it is a plain countdown. On home the countdown is dropped, so with a due
     * count of 2 a tag 5 days away shows nothing there.
     */
    private fun getNextDueCard(
        app: Application, currentDate: String, tag: String, forHome: Boolean, aPlan : Plan
    ): CheckInCard? {
        var card: CheckInCard? = null

        if (getDiff(tag, currentDate) <= (getCheckinDueCount(aPlan) ?: 0)) {
            card = CheckInCard(
                CheckInState.NEXT_ENTRY_DUE, tag, app.getString(R.string.checkInNow),
                getDueInText(
                    app.resources.getQuantityString(
                        R.plurals.due_in_text,
                        getDiff(tag, currentDate),
                        getDiff(tag, currentDate)
                    ), app
                ),
                true,
                getDiff(tag, currentDate)
            )
        } else {
            card = CheckInCard(
                CheckInState.NEXT_ENTRY_DUE, tag, app.getString(R.string.empty_text),
                getDueInText(
                    app.resources.getQuantityString(
                        R.plurals.due_in_text,
                        getDiff(tag, currentDate),
                        getDiff(tag, currentDate)
                    ), app
                ),
                false,
                getDiff(tag, currentDate)
            )
        }

        if (forHome && getDiff(tag, currentDate) > (getCheckinDueCount(aPlan)
                ?: 0)
        ) {
            card = null
        }
        return card
    }

    /**
     * The end is inclusive: start plus days minus one. A 28-day plan ends 27 days after start, and
     * null days gives the start date itself.
     */
    private fun getEndDate(planStartDate: String?, days: Int?): String {

        val cal = Calendar.getInstance()
        //add date to this date to calculate the last checkIn
        cal.time = DateHelper.parse("yyyyMMdd", planStartDate)
        val duration = ((days ?: 1) - 1)
        cal.add(Calendar.DAY_OF_YEAR, duration)

        val date = Date(cal.timeInMillis)
        return DateHelper.format("yyyyMMdd", date)
    }

    /**
     * Gives 0 when either date is null. Otherwise it gives end minus start in whole days.
     */
    fun getDisplayDaysDifference(
        endData: String?, startDate: String?, dateFormat: String = "dd MMM yyyy"
    ): Int {
        if (startDate != null && endData != null) {
            val start = DateHelper.parse(dateFormat, startDate)
            val end = DateHelper.parse(dateFormat, endData)

            val diff = end.time - start.time
            // Milliseconds over a day's length, rounded, so a 23- or 25-hour span across a
            // daylight-saving change still counts as one day.
            val days = diff.toDouble() / (1000 * 60 * 60 * 24)
            return days.roundToInt()
        }
        return 0
    }

    /**
     * Builds a path inside the app-specific external Pictures folder, under checkIn, creating the
     * folder if needed. Only the path is returned; no file is written here.
     */
    fun getLocalFilePath(fileName: String): String {
        // getExternalFilesDir returns null when shared storage is unavailable, and the !! then
        // throws.
        var path = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath
        path += File.separator + "checkIn"
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }

        val destinationFile = File(file, fileName)
        return destinationFile.absolutePath
    }

    /**
     * Styles the plural due text with fixed offsets: regular for the first characters, bold from
     * index 7 up to the last occurrence of text_day, then regular until just before the final
     * character. It returns unstyled text if either font fails to load.
     */
    private fun getDueInText(text: String, app: Application): SpannableStringBuilder {
        val montserratRegular = ResourcesCompat.getFont(app, R.font.montserratmedium)
        val montserratBold = ResourcesCompat.getFont(app, R.font.montserratbold)
        val ssb = SpannableStringBuilder(text)
        if (montserratRegular == null || montserratBold == null) {
            return ssb
        }

        // text_day must occur after index 7 in the localized text for the bold range to be valid.
        val lastIndex = text.lastIndexOf(app.getString(R.string.text_day))
        ssb.setSpan(
            CustomTypefaceSpan("", montserratRegular), 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        ssb.setSpan(
            CustomTypefaceSpan("", montserratBold), 7, lastIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ssb.setSpan(
            CustomTypefaceSpan("", montserratRegular),
            lastIndex,
            text.length - 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return ssb
    }

    /**
     * Same styling as getDueInText, but with the regular span ending at 10 and the bold span
     * starting at 11, to match the longer overdue wording.
     */
    private fun getOverDueText(text: String, app: Application): SpannableStringBuilder {
        val montserratRegular = ResourcesCompat.getFont(app, R.font.montserratmedium)
        val montserratBold = ResourcesCompat.getFont(app, R.font.montserratbold)
        val ssb = SpannableStringBuilder(text)
        if (montserratRegular == null || montserratBold == null) {
            return ssb
        }

        val lastIndex = text.lastIndexOf(app.getString(R.string.text_day))
        ssb.setSpan(
            CustomTypefaceSpan("", montserratRegular), 0, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        ssb.setSpan(
            CustomTypefaceSpan("", montserratBold), 11, lastIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ssb.setSpan(
            CustomTypefaceSpan("", montserratRegular),
            lastIndex,
            text.length - 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return ssb
    }

    /**
     * Compresses each non-null source path into the checkIn folder and maps its image type to the
     * compressed file's path. Null entries are left out of the result.
     */
    fun getCompressedImageMap(
        identifier: String,
        imageHashMap: EnumMap<ProgressImageType, out String?>,
    ): EnumMap<ProgressImageType, String> {
        val compressedEnumMap = EnumMap<ProgressImageType, String>(ProgressImageType::class.java)
        imageHashMap.keys.forEach {
            val fileName = imageHashMap[it]
            if (fileName != null) {
                // The target name is the type's firestoreKey plus the shared identifier, so each
                // type gets its own file within one check-in.
                val compressedFileName = it.firestoreKey + "_$identifier"
                val compressedFile = ImageCompressionUtil.compressImage(
                    File(fileName),
                    FileUtils.getBitmapCompressFormat(FileUtils.getMimeType(Uri.fromFile(File(fileName)))),
                    1920.0f,
                    80,
                    getLocalFilePath(compressedFileName)
                )
                compressedEnumMap[it] = compressedFile.file.absolutePath
            }
        }
        return compressedEnumMap
    }

    /**
     * Builds the map for a new check-in: today's date, the target tag, photos, answers, and
     * measurements when any are given.
     */
    fun createCheckInMap(
        targetTag: String,
        imageHashMap: EnumMap<ProgressImageType, String>?,
        identifier: String,
        measurementMap: Map<String, Double>,
        checkInAnswers: List<QuestionCell>? = null,
    ): HashMap<String, Any> {
        val photos = HashMap<String, Any>()
        // Each present image becomes a nested map with the identifier, completed set to false, and
        // the image_data from ImageCompressionUtil.encode.
        if (imageHashMap != null && imageHashMap[ProgressImageType.FRONT] != null) {
            val front = HashMap<String, Any>()
            front["identifier"] = identifier
            front["completed"] = false
            front["image_data"] =
                ImageCompressionUtil.encode(Uri.fromFile(File(imageHashMap[ProgressImageType.FRONT])))

            photos["front"] = front
        }
        if (imageHashMap != null && imageHashMap[ProgressImageType.BACK] != null) {
            val back = HashMap<String, Any>()
            back["identifier"] = identifier
            back["completed"] = false
            back["image_data"] =
                ImageCompressionUtil.encode(Uri.fromFile(File(imageHashMap[ProgressImageType.BACK])))
            photos["back"] = back

        }
        if (imageHashMap != null && imageHashMap[ProgressImageType.SIDE] != null) {
            val side = HashMap<String, Any>()
            side["identifier"] = identifier
            side["completed"] = false
            side["image_data"] =
                ImageCompressionUtil.encode(Uri.fromFile(File(imageHashMap[ProgressImageType.SIDE])))
            photos["side"] = side
        }
        // aspect (2:3) and identifier are added only when at least one photo was included, so an
        // empty photos map stays empty.
        if (photos.keys.size > 0) {
            photos["aspect"] = 0.666666666667f
            photos["identifier"] = identifier
        }


        val data = HashMap<String, Any>()
        data["date"] = DateHelper.getCurrentDate("yyyyMMdd")
        // An empty measurement map leaves the measurements key out entirely, whereas photos and
        // answers are always present, possibly as empty maps.
        if (measurementMap.keys.size != 0) {
            data["measurements"] = measurementMap
        }
        data["tag"] = targetTag
        data["photos"] = photos
        val answers = HashMap<String, Any>()
        // Questions without an answer are skipped; a repeated qId keeps the last answer's value.
        checkInAnswers?.forEach { question ->
            question.answer?.let { answer ->
                answers[answer.qId] = answer.answers
            }
        }
        data["answers"] = answers
        return data
    }

    /**
     * The placeholder tag is always day 1. Otherwise the count is 1-based, so a date equal to the
     * plan start gives 1 and the next day gives 2.
     */
    fun getDayNumber(formattedPlanStartDateSource: String?, date: String?, tag: String?): String {
        return if (tag == "00000000") {
            app.getString(R.string.text_day_number, 1)
        } else {
            val dayFromStart = getDisplayDaysDifference(
                date, formattedPlanStartDateSource, "yyyyMMdd"
            ) + 1
            app.getString(R.string.text_day_number, dayFromStart)
        }
    }

    /**
     * First non-null value among the user override, the trainer config and the plan. Callers treat
     * a null result as 0.
     */
    private fun getCheckinDueCount(activePlanData: Plan): Int? {
        return UserRepository.getCurrentUser()?.user?.overrides?.checkin_config?.checkInDueCount
            ?: (TrainerRepository.getTrainer()?.trainer?.checkInConfig?.checkInDueCount
                ?: activePlanData.checkInDueCount)
    }

    /**
     * Same lookup order as getCheckinDueCount; callers fall back to 7 days when all three are
     * null.
     */
    private fun getCheckinFrequency(activePlanData: Plan): Int? {
        return UserRepository.getCurrentUser()?.user?.overrides?.checkin_config?.checkInFrequency
            ?: (TrainerRepository.getTrainer()?.trainer?.checkInConfig?.checkInFrequency
                ?: activePlanData.checkInFrequency)
    }

    /**
     * Same lookup order; a null result means no overdue window, since callers use 0.
     */
    private fun getCheckinOverdueCount(activePlanData: Plan): Int? {
        return UserRepository.getCurrentUser()?.user?.overrides?.checkin_config?.checkInOverDueCount
            ?: (TrainerRepository.getTrainer()?.trainer?.checkInConfig?.checkInOverDueCount
                ?: activePlanData.checkInOverDueCount)
    }

    /**
     * Works like getCompressedImageMap, but each entry carries its own name as the second pair
     * value. The output pairs the compressed path with that unchanged name.
     */
    fun getCompressedImageMapMultiIdentifier(
        imageHashMap: EnumMap<ProgressImageType, Pair<String, String>>,
    ): EnumMap<ProgressImageType, Pair<String, String>> {
        val compressedEnumMap =
            EnumMap<ProgressImageType, Pair<String, String>>(ProgressImageType::class.java)
        imageHashMap.keys.forEach {
            val fileName = imageHashMap[it]
            if (fileName != null) {
                // Drops the text from the last dot, so "a.b.jpg" gives "a.b", and a name with no
                // dot is used whole.
                val extractDot = if (fileName.second.contains(".")) {
                    fileName.second.substring(0, fileName.second.lastIndexOf("."))
                } else {
                    fileName.second
                }
                val compressedFileName = it.firestoreKey + "_$extractDot"
                val compressedFile = ImageCompressionUtil.compressImage(
                    File(fileName.first),
                    FileUtils.getBitmapCompressFormat(FileUtils.getMimeType(Uri.fromFile(File(fileName.first)))),
                    1920.0f,
                    80,
                    getLocalFilePath(compressedFileName)
                )
                compressedEnumMap[it] = Pair(compressedFile.file.absolutePath, fileName.second)
            }
        }
        return compressedEnumMap
    }

    /**
     * Signed day count between two tag strings, as DateHelper returns it, narrowed to Int.
     */
    private fun getDiff(endDate: String, startDate: String): Int {
        return DateHelper.getDaysDifference(endDate, startDate, "yyyyMMdd").toInt()
    }

    /**
     * True only for an activated or in-grace plan; a missing user or plan state gives false.
     */
    fun isCheckInAllowed(): Boolean {
        if (UserRepository.getCurrentUser()?.planState() != PlanState.Activated) {
            if (UserRepository.getCurrentUser()?.planState() != PlanState.InGrace)
                return false
        }
        return true
    }

    /**
     * False only when the plan state is Expired; a missing user or null state still allows
     * editing.
     */
    fun isCheckInEditAllowed(): Boolean {
        if (UserRepository.getCurrentUser()?.planState() != null && UserRepository.getCurrentUser()?.planState() == PlanState.Expired) {
            return false
        }
        return true
    }
}
