/*
 * Builds the adapter delegate for explore cells that show text over an image, along with the
 * binding that fills each holder. The delegate's type check also refreshes a shared item count
 * from the full list, and every bind reads that count to split the screen width evenly among the
 * cells. On each bind the cell loads its image and sets the title and subtitle. A leading number
 * or a less-than-a-minute prefix in the subtitle is drawn in a semibold font. The bind also shows
 * or hides the tag, the schedule tag and the lock icon. Schedule and meal schedule entries whose
 * id matches an element of the active plan's master pair get their tag text replaced with the
 * active or scheduled label.
 */
package com.seltafen.fitness.explore.delegate

import android.view.LayoutInflater
import android.view.ViewGroup
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.cell.ExploreTextOverImageCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import kotlin.jvm.internal.Ref
import android.text.SpannableString
import android.text.Spanned
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import com.seltafen.fitness.support.extension.PlaceHolderVariant
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.utils.ExploreUtil
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.data.ExploreEntryType
import com.google.android.material.imageview.ShapeableImageView
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder
import java.util.Locale

/**
 * Returns a delegate for the item_explore_text_over_image layout. The count reference is created
 * once here and shared between the type check and every holder's binding.
 */
fun exploreTextOverImageDelegate(listener: ExploreAdapter.ExploreCellClickListener)
        : AdapterDelegate<List<Cell>> {

    // Shared with the binder so it sees the latest list size
    val itemCount = Ref.IntRef()
    itemCount.element = 0
    // The on check runs whenever the adapter asks this delegate about an item, so itemCount tracks
    // the latest list size, including cells of other types, before the bind block reads it.
    return adapterDelegateLayoutContainer<ExploreTextOverImageCell, Cell>(R.layout.item_explore_text_over_image,
            on = { item, items, _ ->
                itemCount.element = items.size
                item is ExploreTextOverImageCell
            },
            layoutInflater = { parent: ViewGroup, layoutRes: Int ->
                LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
            },
            block = exploreTextOverImageBinding(itemCount, listener)
    )
}

/**
 * Returns the per-holder setup block. The dimensions and screen width are read once when a holder
 * is created, while the bind block reruns for every item shown in it.
 */
internal fun exploreTextOverImageBinding(itemCount: Ref.IntRef, listener: ExploreAdapter.ExploreCellClickListener): AdapterDelegateLayoutContainerViewHolder<ExploreTextOverImageCell>.() -> Unit = {
    val padding = context.resources.getDimensionPixelSize(R.dimen.dimen_15)
    val padding1 = context.resources.getDimensionPixelSize(R.dimen.dimen_12)
    val screenWidth = getScreenWidth()

    // Width of a single cell when `count` cells share the screen width
    fun cellWidth(count: Int): Int {
        // Deducts dimen_15 between neighbouring cells and dimen_12 for each of count + 1 slots.
        // For example, a 1080 screen with 45 and 36 and count 3 gives (1080 - (90 + 144)) / 3 =
        // 282. The divisor is clamped to 1, so a count of 0 cannot divide by zero.
        val spaceToDeduct = padding * (count - 1) + padding1 * (count + 1)
        return (screenWidth - spaceToDeduct) / count.coerceAtLeast(1)
    }

    fun adjustView() {
        // Changes only the width of the params already attached to the inflated view, keeping its
        // height and margins.
        itemView.layoutParams = itemView.layoutParams.apply {
            width = cellWidth(itemCount.element)
        }
    }

    bind {
        adjustView()
        // The click reads the holder's current item when tapped.
        itemView.setSafeOnClickListener { listener.onItemClick(item) }
        itemView.findViewById<ShapeableImageView>(R.id.iv_image)
            .loadImage(item.imageUrl, PlaceHolderVariant.BIG, PlaceHolderVariant.BIG)

        itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = item.textTitle

        // A null subtitle hides the view and leaves an empty string as its text.
        Visibility(
            item.textSubTitle != null,
            itemView.findViewById<AppCompatTextView>(R.id.tv_sub_title)
        )
        itemView.findViewById<AppCompatTextView>(R.id.tv_sub_title).text =
            SpannableString(item.textSubTitle ?: "").apply {

                // The leading number is the text up to the first space. With no space the range is
                // empty and no number span is added, while "12 min" yields 12 and a span over
                // characters 0 to 2.
                val subTitle = item.textSubTitle ?: ""
                // Leading number of the subtitle is drawn in the semibold font
                val numberStr =
                    subTitle.subSequence(
                        0,
                        if (subTitle.indexOf(" ") != -1) subTitle.indexOf(" ") else 0
                    )
                        .toString()
                // A null font skips both spans below and leaves the subtitle plain.
                val font =
                    ResourcesCompat.getFont(ExploreUtil.app, R.font.montserratsemibold)
                numberStr.toIntOrNull()?.let { numeric ->
                    font?.let {
                        val spannable =
                            CustomTypefaceSpan(
                                "",
                                it
                            )
                        // The span starts at the first place the parsed number's digits appear in
                        // the subtitle.
                        val start = subTitle.indexOf(numeric.toString())
                        if (start != -1) {
                            setSpan(
                                spannable,
                                start,
                                start + numeric.toString().length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                    }
                }
                // The less-than-a-minute label is styled only when the subtitle begins with it, so
                // the start found below is 0.
                val lessThanMinuteStr = getString(R.string.stats_duration_less_than_min)
                font?.let {
                    if (subTitle.startsWith(lessThanMinuteStr)) {
                        val spannable =
                            CustomTypefaceSpan("", font)
                        val start = subTitle.indexOf(lessThanMinuteStr)
                        if (start != -1) {
                            setSpan(
                                spannable,
                                start,
                                lessThanMinuteStr.length + start,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }

                    }
                }
            }

        // A non-empty tag shows tvTag with that text, and the visibility call further down settles
        // its final state.
        item.tag?.let {
            if (it.isNotEmpty()) {
                Visibility(true, itemView.findViewById<AppCompatTextView>(R.id.tvTag))
                itemView.findViewById<AppCompatTextView>(R.id.tvTag).text = item.tag
            }
        }

        if (!item.schTag.isNullOrEmpty()) {
            Visibility(true, itemView.findViewById<ConstraintLayout>(R.id.layoutScheduleTag))


            // Clone, constrain and apply must run in this order: applyTo writes the cloned
            // constraints, with tvScheduleTag limited to 70 percent of the layoutScheduleTag
            // width, back onto that layout.
            val weeklyCfgConstraints = ConstraintSet()
            weeklyCfgConstraints.clone(itemView.findViewById<ConstraintLayout>(R.id.layoutScheduleTag))
            weeklyCfgConstraints.constrainPercentWidth(R.id.tvScheduleTag, .7f)
            weeklyCfgConstraints.applyTo(itemView.findViewById<ConstraintLayout>(R.id.layoutScheduleTag))


            itemView.findViewById<AppCompatTextView>(R.id.tvScheduleTag).text =
                item.schTag
        } else {
            Visibility(false, itemView.findViewById<ConstraintLayout>(R.id.layoutScheduleTag))
        }



        // The lock icon shows only for lockable cells that are locked. Every other case hides it
        // explicitly, so a holder reused from a locked item does not keep the icon.
        if (item.isLockable) {
            Visibility(item.isLocked, itemView.findViewById<AppCompatImageView>(R.id.ivLock))
        } else {
            Visibility(false, itemView.findViewById<AppCompatImageView>(R.id.ivLock))
        }

        // Hides tvTag for a null or empty tag, and the schedule checks after this can still show
        // it again.
        Visibility(!item.tag.isNullOrEmpty(), itemView.findViewById<AppCompatTextView>(R.id.tvTag))

        // SCHEDULES entries are compared to the raw enum value, while meal entries below are
        // compared to its lowercase form.
        if (item.type == ExploreEntryType.SCHEDULES.value) {
            PlanRepository.getActivePlan()?.getActiveMaster()?.let {
                // The first element of the active master pair marks the active entry. A match with
                // the second element's id is checked afterwards, so the scheduled label wins if
                // both match.
                if (item.exploreId == it.first) {
                    Visibility(true, itemView.findViewById<AppCompatTextView>(R.id.tvTag))
                    itemView.findViewById<AppCompatTextView>(R.id.tvTag).text =
                        getString(R.string.activeTag)
                }
                if (item.exploreId == it.second?.id) {
                    Visibility(true, itemView.findViewById<AppCompatTextView>(R.id.tvTag))
                    itemView.findViewById<AppCompatTextView>(R.id.tvTag).text =
                        getString(R.string.scheduledTag)
                }
            }

        }

        // Applies the same tagging as for schedules, using the active plan's meal master pair.
        if (item.type == ExploreEntryType.MEAL_SCHEDULE.value.lowercase(Locale.getDefault())) {
            PlanRepository.getActivePlan()?.getActiveMealMaster()?.let {
                if (item.exploreId == it.first) {
                    Visibility(true, itemView.findViewById<AppCompatTextView>(R.id.tvTag))
                    itemView.findViewById<AppCompatTextView>(R.id.tvTag).text =
                        getString(R.string.activeTag)
                }
                if (item.exploreId == it.second?.id) {
                    Visibility(true, itemView.findViewById<AppCompatTextView>(R.id.tvTag))
                    itemView.findViewById<AppCompatTextView>(R.id.tvTag).text =
                        getString(R.string.scheduledTag)
                }
            }

        }
    }
}
