/*
 * Builds explore screen cells from explore data items and works out their subtitle strings. Each
 * of the three generate functions picks an id, then fills a cell from two sources: the per-entry
 * item and the section-level data item. Text cells get their subtitle from getSubTitleText, and
 * locking comes from isLockableType plus the current user's lock state. Subtitles read strings and
 * plurals from the injected Application, so Koin must provide it before first use. Two extension
 * functions copy recipe and explore items into ExploreFood.
 */
package com.seltafen.fitness.utils

import android.app.Application
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.ExploreImageCell
import com.seltafen.fitness.explore.cell.ExploreTextBelowImageCell
import com.seltafen.fitness.explore.cell.ExploreTextOverImageCell
import com.seltafen.fitness.modules.profile.utils.DurationType
import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.support.extension.toCommaReadableValue
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreDataItem
import com.seltafen.repository.data.ExploreDataItemItems
import com.seltafen.repository.data.ExploreEntrySubType
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.ExploreGridDirection
import com.seltafen.repository.data.getColumns
import com.seltafen.repository.data.getDirectionType
import com.seltafen.repository.data.getImageAspect
import com.seltafen.repository.data.getImageType
import com.seltafen.repository.data.getStroke
import com.seltafen.repository.data.getTextAlignment
import com.seltafen.repository.model.explorehome.ExploreScheduleMeal
import com.seltafen.repository.model.explorehome.ExploreScheduleWorkout
import com.seltafen.repository.toberemoved.TAGS
import java.util.Locale
import kotlin.math.roundToInt
import org.koin.core.KoinComponent
import org.koin.core.inject
import com.seltafen.repository.data.ExploreFood
import com.seltafen.repository.data.Food
import com.seltafen.repository.model.explorehome.ExploreRecipe

object ExploreUtil: KoinComponent {
    /**
     * Resolved lazily through Koin on first access; every string and plural lookup in this object
     * goes through it.
     */
    val app by inject<Application>()

    /**
     * Chooses by item.type: workouts show duration plus the first target area, schedules and meal
     * schedules show a plural duration, meal plans and recipes show calories, and resources get
     * null. Any other type falls back to the localized subtitle or an empty string.
     */
    private fun getSubTitleText(item: ExploreDataItemItems): String? {
        return when (item.type) {
            ExploreEntryType.WORKOUTS.value -> {
                val targetAreaMapping = TagsRepository.getTagWrap(TAGS.TARGETAREAS.value)
                // Only the first target area is used; a missing tag map, an empty list or an
                // unmapped value makes source null, so the bullet part is dropped and the time
                // keeps a trailing space.
                val source = targetAreaMapping?.valueOf(item.target_area?.getOrNull(0))

                "${ProgressUtils.getTimeString(
                    item.duration ?: 0,
                    true
                )} " + (if (source == null) "" else """${app.getString(R.string.bullet)} $source""")
            }
            ExploreEntryType.SCHEDULES.value -> {
                // A missing duration becomes 0, which still goes through the plural lookup and is
                // shown.
                val duration = item.duration ?: 0
                when (item.durationType) {
                    DurationType.DAYS.value -> {
                        app.resources.getQuantityString(
                            R.plurals.day_data_plurals,
                            duration,
                            duration.toString()
                        )
                    }
                    DurationType.WEEK.value -> {
                        // Integer division by 7 truncates: a duration of 20 gives 2, and 6 gives
                        // 0, used both as the plural quantity and as the shown number.
                        app.resources.getQuantityString(R.plurals.week_data_plurals, duration / 7, (duration / 7).toString())
                    }
                    DurationType.MONTH.value -> {
                        // Integer division by 30 truncates the same way: 45 gives 1 and 29 gives
                        // 0.
                        app.resources.getQuantityString(R.plurals.month_data_plurals, duration / 30, (duration / 30).toString())
                    }
                    else -> {
                        ""
                    }
                }
            }
            ExploreEntryType.MEAL_PLANS.value, ExploreEntryType.FOOD_RECIPES.value -> {
                // A missing macros object or missing calories yields an empty subtitle rather than
                // null.
                if (item.macros?.calories != null) {
                    app.getString(R.string.nutrition_avg_cals_no_goal, if (item.macros != null) (item.macros?.calories?.toInt()?.toCommaReadableValue()) ?: "" else "")
                } else {
                    ""
                }
            }
            // Compares item.type with the meal schedule value lowercased in the device locale; the
            // duration handling below matches the schedule branch above.
            ExploreEntryType.MEAL_SCHEDULE.value.lowercase(Locale.getDefault()) -> {
                val duration = item.duration ?: 0
                when (item.durationType) {
                    DurationType.DAYS.value -> {
                        app.resources.getQuantityString(
                            R.plurals.day_data_plurals,
                            duration,
                            duration.toString()
                        )
                    }
                    DurationType.WEEK.value -> {
                        app.resources.getQuantityString(R.plurals.week_data_plurals, duration / 7, (duration / 7).toString())
                    }
                    DurationType.MONTH.value -> {
                        app.resources.getQuantityString(R.plurals.month_data_plurals, duration / 30, (duration / 30).toString())
                    }
                    else -> {
                        ""
                    }
                }
            }
            ExploreEntryType.RESOURCES.value -> {
                // Resources carry no subtitle
                null
            }
            else -> {
                // Types not listed above use the server-provided localized subtitle, or an empty
                // string when it is absent.
                item.subTitleLocalized ?: ""
            }
        }
    }

    /**
     * Returns an empty string when calories are missing; otherwise rounds to the nearest whole
     * number, so 1234.6 becomes 1235, formats it with toCommaReadableValue and appends the cals
     * label.
     */
    fun getSubTitleTextMeal(item: ExploreScheduleMeal): String {
        val cals = item.macros?.calories ?: return ""
        return "${cals.roundToInt().toCommaReadableValue()} ${app.getString(R.string.cals)}"
    }

    /**
     * Produces the same duration plus bullet and target-area text as the workout branch of
     * getSubTitleText, but from a schedule workout.
     */
    fun getSubTitleTextWorkout(item: ExploreScheduleWorkout): String {
        val targetAreaMapping = TagsRepository.getTagWrap(TAGS.TARGETAREAS.value)
        val source = targetAreaMapping?.valueOf(item.target_area?.getOrNull(0))
        return "${ProgressUtils.getTimeString(item.duration ?: 0, true)} " +
                if (source == null) "" else "${app.getString(R.string.bullet)} $source"
    }

    /**
     * Builds a cell whose title and subtitle sit over the image. Grid direction and columns
     * default to the section's values, with 2.2 columns when the section gives none.
     */
    fun generateExploreTextOverImageCell(
        cellItem: ExploreDataItemItems,
        dataItem: ExploreDataItem,
        isBookmarkAllow: Boolean? = null,
        isBookmark: Boolean? = null,
        defaultGridDirection: ExploreGridDirection = dataItem.getDirectionType(),
        defaultGridColumn: Float = dataItem.getColumns(2.2f)
    ): ExploreTextOverImageCell {
        // Resource-link entries are keyed by their link, all others by id; a missing value becomes
        // an empty string.
        val id = if (cellItem.type == ExploreEntryType.RESOURCES.value && cellItem.dtype == ExploreEntrySubType.RESOURCE_LINK.value) {
            cellItem.link ?: ""
        } else {
            cellItem.id ?: ""
        }
        val cell = ExploreTextOverImageCell(id, cellItem.type).apply {
            imageUrl = cellItem.thumbnail
            imageAspect = dataItem.getImageAspect(.64f)
            imageType = dataItem.getImageType()
            showOverlay = true
            textTitle = cellItem.titleLocalized
            textSubTitle = getSubTitleText(cellItem)
            textAlignment = dataItem.getTextAlignment()
            // Title and subtitle both take the section accent color, falling back to white.
            textTitleColor = dataItem.accent_color ?: "#FFFFFF"
            textSubTitleColor = dataItem.accent_color ?: "#FFFFFF"
            stroke = dataItem.getStroke(false)
            gridDirection = defaultGridDirection
            gridColumns = defaultGridColumn
            subType = cellItem.dtype
            // Prefers the first media entry, then the first document, else null.
            media = cellItem.media?.getOrNull(0) ?: cellItem.document?.getOrNull(0)
            schTag = cellItem.schtag
            isLockable = isLockableType(cellItem.type)
            // A free section is never locked; otherwise the current user's explore lock decides,
            // and with no current user the cell stays unlocked. Whether the type can lock at all
            // is set separately by isLockable.
            isLocked = if (dataItem.free == true) false else UserRepository.getCurrentUser()?.isExploreLocked() ?: false
        }
        return cell
    }

    /**
     * Builds an image-only cell with no title or subtitle; unlike the overlay cell it carries
     * bookmark flags, with null treated as false.
     */
    fun generateExploreImageCell(
        cellItem: ExploreDataItemItems,
        dataItem: ExploreDataItem,
        isBookmarkAllow: Boolean? = null,
        isBookmark: Boolean? = null,
        defaultGridDirection: ExploreGridDirection = dataItem.getDirectionType(),
        defaultGridColumn: Float = dataItem.getColumns(2.2f)
    ): ExploreImageCell {
        val id = if (cellItem.type == ExploreEntryType.RESOURCES.value && cellItem.dtype == ExploreEntrySubType.RESOURCE_LINK.value) {
            cellItem.link ?: ""
        } else {
            cellItem.id ?: ""
        }
        val cell = ExploreImageCell(id, cellItem.type).apply {
            imageUrl = cellItem.thumbnail
            imageAspect = dataItem.getImageAspect(.64f)
            imageType = dataItem.getImageType()
            stroke = dataItem.getStroke(false)
            gridDirection = defaultGridDirection
            gridColumns = defaultGridColumn
            isBookmarkAllowed = isBookmarkAllow ?: false
            isBookmarked = isBookmark ?: false
            subType = cellItem.dtype
            media = cellItem.media?.getOrNull(0) ?: cellItem.document?.getOrNull(0)
            schTag = cellItem.schtag
            isLockable = isLockableType(cellItem.type)
            isLocked = if (dataItem.free == true) false else UserRepository.getCurrentUser()?.isExploreLocked() ?: false
        }
        return cell
    }

    /**
     * Builds a cell with the text below the image. It also sets alt_color and the bookmark flags,
     * and it has no overlay flag.
     */
    fun generateExploreTextBelowImageCell(
        cellItem: ExploreDataItemItems,
        dataItem: ExploreDataItem,
        isBookmarkAllow: Boolean? = null,
        isBookmark: Boolean? = null,
        defaultGridDirection: ExploreGridDirection = dataItem.getDirectionType(),
        defaultGridColumn: Float = dataItem.getColumns(2.2f)
    ): ExploreTextBelowImageCell {
        val id = if (cellItem.type == ExploreEntryType.RESOURCES.value && cellItem.dtype == ExploreEntrySubType.RESOURCE_LINK.value) {
            cellItem.link ?: ""
        } else {
            cellItem.id ?: ""
        }
        val cell = ExploreTextBelowImageCell(id, cellItem.type).apply {
            imageUrl = cellItem.thumbnail
            altColor = cellItem.alt_color
            imageAspect = dataItem.getImageAspect(.64f)
            imageType = dataItem.getImageType()
            textTitle = cellItem.titleLocalized
            textSubTitle = getSubTitleText(cellItem)
            textAlignment = dataItem.getTextAlignment()
            textTitleColor = dataItem.accent_color ?: "#FFFFFF"
            textSubTitleColor = dataItem.accent_color ?: "#FFFFFF"
            stroke = dataItem.getStroke(false)
            gridDirection = defaultGridDirection
            gridColumns = defaultGridColumn
            isBookmarkAllowed = isBookmarkAllow ?: false
            isBookmarked = isBookmark ?: false
            subType = cellItem.dtype
            media = cellItem.media?.getOrNull(0) ?: cellItem.document?.getOrNull(0)
            schTag = cellItem.schtag
            isLockable = isLockableType(cellItem.type)
            isLocked = if (dataItem.free == true) false else UserRepository.getCurrentUser()?.isExploreLocked() ?: false
        }
        return cell
    }
}

/**
 * Copies recipe fields into a new ExploreFood; ingredients are always empty and a missing serving
 * becomes an empty string. The with block returns its last expression, the filled food.
 */
fun ExploreRecipe.toExploreFood(): Food {
    return with(ExploreFood()) {
        id = _id
        ref_name = this@toExploreFood.ref_name
        dtype = this@toExploreFood.dtype
        displayName = this@toExploreFood.title
        ingredients = emptyList()
        macro = this@toExploreFood.macros
        serving = this@toExploreFood.serving ?: ""
        thumbnail = this@toExploreFood.thumbnail
        this
    }
}

/**
 * Same mapping from an explore item, except that ref_name is left unset.
 */
fun ExploreDataItemItems.toExploreFood(): Food {
    return with(ExploreFood()) {
        id = this@toExploreFood.id
        dtype = this@toExploreFood.dtype
        displayName = this@toExploreFood.title
        ingredients = emptyList()
        macro = this@toExploreFood.macros
        serving = this@toExploreFood.serving ?: ""
        thumbnail = this@toExploreFood.thumbnail
        this
    }
}

/**
 * Only resources, workouts and food recipes can lock; the match is exact and case-sensitive.
 */
fun isLockableType(type: String): Boolean {
    return type == ExploreEntryType.RESOURCES.value || type == ExploreEntryType.WORKOUTS.value || type == ExploreEntryType.FOOD_RECIPES.value
}
