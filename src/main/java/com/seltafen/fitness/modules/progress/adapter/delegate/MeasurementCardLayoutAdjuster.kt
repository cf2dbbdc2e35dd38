/*
 * Lays out one progression measurement card for either a horizontal or a vertical list, using the
 * owning binder's orientation, shared item count and add permission. The binder builds one per
 * view holder, with the screen width read at that time, and calls it on every bind, so each branch
 * sets every margin instead of relying on earlier values. A null itemCount is read as 0.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.os.Build
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.progress.cell.ProgressionMeasurementCell
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder

internal class MeasurementCardLayoutAdjuster(
    private val binder: MeasurementProgressionHolderBinder,
    private val holder: AdapterDelegateLayoutContainerViewHolder<ProgressionMeasurementCell>,
    private val screenWidth: Int
) : (View) -> Unit {

    /**
     * Sets margins, width and shadow for one measurement card; the last-item check depends on
     * itemCount being current.
     */
    override fun invoke(it: View) {

        // isHorizontal is fixed when the binder is built, so every card of one adapter takes the
        // same branch.
        if (binder.isHorizontal) {
            (it.findViewById<CardView>(R.id.cv_measurement)
                .layoutParams as RecyclerView.LayoutParams).apply {
                    // Horizontal: every card gets an 8dp start margin and only the last also gets
                    // 8dp at the end, so the gaps between cards and at both edges are each 8dp.
                    val start = it.context.dipToPixels(8f)
                    val end =
                        if ((binder.itemCount.get() ?: 0) - 1 == holder.adapterPosition) it.context.dipToPixels(
                            8f
                        ) else 0
                    setMargins(start, 0, end, 0)
                }
            // With more than one card each takes 85% of the screen width, leaving the next card
            // partly visible; a single card keeps its layout width.
            if ((binder.itemCount.get() ?: 0) > 1)
                // For example, a 1080 px screen gives cards 918 px wide.
                it.layoutParams.width = (screenWidth * 0.85).toInt()


            // Visibility receives addMeasurementAllow and the add icon on both branches, so a
            // recycled card never keeps another item's setting.
            it.findViewById<AppCompatImageView>(R.id.iv_action_add).apply {
                Visibility(
                    binder.addMeasurementAllow,
                    this
                )
            }
        } else {
            (it.findViewById<CardView>(R.id.cv_measurement)
                .layoutParams as RecyclerView.LayoutParams).apply {
                    // Vertical: both sides get 8dp, while only the first card gets 8dp above and
                    // only the last gets 8dp below; inner cards have no vertical margin.
                    val start = it.context.dipToPixels(8f)
                    val top =
                        if (holder.adapterPosition == 0) it.context.dipToPixels(
                            8f
                        ) else 0
                    val end = it.context.dipToPixels(8f)
                    val bottom =
                        if (holder.adapterPosition == (binder.itemCount.get() ?: 0) - 1) it.context.dipToPixels(
                            8f
                        ) else 0

                    setMargins(start, top, end, bottom)
                }
            it.findViewById<AppCompatImageView>(R.id.iv_action_add).apply {
                Visibility(
                    binder.addMeasurementAllow,
                    this
                )
            }
        }

        // Shadow colour setters exist only from API 28, so older devices keep the default card
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Elevation comes from the margin_6 dimension, and both shadow colours are set to
            // black_shadow.
            it.findViewById<CardView>(R.id.cv_measurement).cardElevation =
                it.resources.getDimension(R.dimen.margin_6)
            it.findViewById<CardView>(R.id.cv_measurement).outlineAmbientShadowColor =
                ContextCompat.getColor(it.context, R.color.black_shadow)
            it.findViewById<CardView>(R.id.cv_measurement).outlineSpotShadowColor =
                ContextCompat.getColor(it.context, R.color.black_shadow)

        }


    }
}
