/*
 * Binds one progression measurement card in an adapter-delegate list. For each view holder it
 * builds the layout adjuster and value span provider once, then registers a bind block that fills
 * title, value, date, change, duration, change icon, progress bar and click listeners from
 * holder.item on every rebind. itemCount is an AtomicReference shared with whoever built the
 * binder, so the last-card margins follow whatever count it holds at bind time. Clicks reach
 * interactionListener with the item bound at click time.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.content.res.ColorStateList
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.seltafen.fitness.modules.progress.adapter.MeasurementProgressionAdapter
import com.seltafen.fitness.modules.progress.cell.ProgressionMeasurementCell
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.getDrawableWithTheme
import com.seltafen.fitness.ui.R
import com.seltafen.repository.util.ConfigUtils
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder

import java.util.concurrent.atomic.AtomicReference

internal class MeasurementProgressionHolderBinder(
    internal val isHorizontal: Boolean,
    internal val itemCount: AtomicReference<Int?>,
    internal val addMeasurementAllow: Boolean,
    internal val interactionListener: MeasurementProgressionAdapter.MeasurementInteractionListener
) :
    Function1<AdapterDelegateLayoutContainerViewHolder<ProgressionMeasurementCell>, Unit> {
    override fun invoke(holder: AdapterDelegateLayoutContainerViewHolder<ProgressionMeasurementCell>) {
        // Screen width is read once per view holder and shared by every later bind of that holder.
        val screenWidth = getScreenWidth()
        // The adjuster and value provider capture this holder, so they are made per holder; the
        // change and range providers are stateless singletons shared by all holders.
        val adjustView = MeasurementCardLayoutAdjuster(this, holder, screenWidth)
        val getValueSpan = MeasurementValueSpanProvider(holder)
        val changeSpanProvider = MeasurementChangeSpanProvider
        val progressRangeProvider = MeasurementProgressRangeProvider

        // The bind block runs on each rebind, so every view here is set on both branches to avoid
        // leftovers from a recycled item.
        return holder.bind {

            // Every view is looked up from itemView on each bind; nothing is cached in the holder.
            val view = holder.itemView

            //Adjust the width
            adjustView(view)

            view.findViewById<AppCompatTextView>(R.id.tv_title).text = holder.item.measurement.name

            // The pair carries the value text first and the date text second.
            getValueSpan(holder.item).let { it ->
                view.findViewById<AppCompatTextView>(R.id.tv_value).text = it.first
                // tv_date receives an empty string when the value's date cannot be formatted.
                view.findViewById<AppCompatTextView>(R.id.tv_date).text = it.second
            }

            // The pair carries the change text first and the duration text second.
            changeSpanProvider(
                holder.item,
                view.context
            ).let { it ->
                view.findViewById<AppCompatTextView>(R.id.tv_change_value).text = it.first
                view.findViewById<AppCompatTextView>(R.id.tv_duration).text = it.second
            }

            //Set the change flag image
            holder.item.measurement.isPositiveChange?.let {
                // Only cells with a non-null isPositiveChange get a themed arrow: the neutral
                // theme when there is no target or it is 0, otherwise positive or negative; the
                // arrow points up only when end exceeds start, with missing values read as 0, so
                // end 75 from start 80 shows a down arrow.
                val isPositive = it

                //Select theme based on positive or negative change
                val theme =
                    if (holder.item.measurement.target == null || holder.item.measurement.target == 0.0) {
                        R.style.Custom_View_Theme_NeutralProgression
                    } else {
                        if (isPositive)
                            R.style.Custom_View_Theme_PositiveProgression
                        else
                            R.style.Custom_View_Theme_NegativeProgression
                    }

                //Select icon based on whether the value went up or down
                view.findViewById<AppCompatImageView>(R.id.iv_change_value).setImageDrawable(
                    view.context.getDrawableWithTheme(
                        if ((holder.item.measurement.endValue?.value ?: 0.0) > (holder.item.measurement.startValue?.value
                                ?: 0.0))
                            R.drawable.ic_up_arrow_full
                        else
                            R.drawable.ic_down_arrow_full,
                        theme
                    )
                )

            } ?: run {
                // Resource id 0 clears the image, leaving no icon when there is no end value.
                view.findViewById<AppCompatImageView>(R.id.iv_change_value).setImageResource(if (holder.item.measurement.endValue == null) 0 else R.drawable.ic_no_progression) //No icon without an end value
            }

            //Show the progress range
            val progressRange = progressRangeProvider.invoke(
                holder.item,
                view.context
            )

            // The bar's tint always comes from index 1 of
            // ConfigUtils.getProgressionMeasurementColors(), so that list must hold at least two
            // entries or binding throws.
            view.findViewById<ProgressBar>(R.id.pb_measurement).progressTintList = ColorStateList.valueOf(
                ConfigUtils.getProgressionMeasurementColors()[1]
            )
            // The pair is max first, then progress.
            progressRange?.let { it ->
                view.findViewById<ProgressBar>(R.id.pb_measurement).max = it.first
                // progress is set after max because ProgressBar clamps progress to the current
                // max; the reverse order could cut a value such as 15 down to the previous max.
                view.findViewById<ProgressBar>(R.id.pb_measurement).progress = it.second
            } ?: run {
                // Without a range, the bar falls back to 1 of 100 so a sliver still shows instead
                // of an empty track.
                view.findViewById<ProgressBar>(R.id.pb_measurement).max = 100
                view.findViewById<ProgressBar>(R.id.pb_measurement).progress = 1
            }

            //Pass the ProgressionMeasurement cell to the listener on add click.
            view.findViewById<AppCompatImageView>(R.id.iv_action_add).setSafeOnClickListener {
                // holder.item is read at click time, so the listener gets the item bound at that
                // moment.
                interactionListener.onAddClicked(holder.item)
            }

            // A tap on the tile outside the add icon goes to onTileClicked, also with the item
            // read at click time.
            view.setSafeOnClickListener {
                interactionListener.onTileClicked(holder.item)
            }
        }
    }
}
