/*
 * Renders the header of a cardio detail list: the exercise name, an optional description, and a
 * progress bar whose width is computed from the cell's progress value. A progress of zero draws a
 * gradient bar at a fixed default width. Any other value draws the progress shape scaled against
 * the display width minus the side margins.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.workoutDetail.CardioHeaderCell
import com.seltafen.fitness.support.extension.getDrawableFromRes
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cardio_detail_header.view.*

class CardioHeaderDelegate :
    AbsListItemAdapterDelegate<CardioHeaderCell, Cell, CardioHeaderDelegate.CardioHeaderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): CardioHeaderViewHolder {
        var view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cardio_detail_header, parent, false)
        return CardioHeaderViewHolder(view)
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is CardioHeaderCell
    }

    override fun onBindViewHolder(
        item: CardioHeaderCell,
        holder: CardioHeaderViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class CardioHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(cardioHeaderCell: CardioHeaderCell) {
            with(itemView) {
                tvExerciseType.text = cardioHeaderCell.name
                tvHeaderDescriptionText.text = cardioHeaderCell.desc

                // Reads back the text just set, so an empty or null desc hides the description,
                // while INVISIBLE keeps the header height the same.
                tvHeaderDescriptionText.visibility =
                    if (tvHeaderDescriptionText.text.isEmpty()) View.INVISIBLE else View.VISIBLE

                if (cardioHeaderCell.progress == 0.0) {
                    vWorkoutProgressBar.background =
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.rounded_button_with_gradient
                        )
                    vWorkoutProgressBar.layoutParams.width =
                        resources.getDimensionPixelSize(R.dimen.workout_detail_progress_bar_default_size)
                } else {
                    vWorkoutProgressBar.background =
                        context.getDrawableFromRes(R.drawable.workout_progress_shape)
                    // Progress is treated as a percentage of this width, and anything above 100 is
                    // drawn as full; for a 1080-pixel display with 48-pixel margins the full width
                    // is 984, and a progress of 50 gives 492 pixels.
                    val fullWidth = getWidthWithoutMargin(this)
                    // progress is a percentage, capped at 100
                    val progressWidth =
                        fullWidth * (if (cardioHeaderCell.progress > 100) 100.0 else cardioHeaderCell.progress) / 100.0
                    vWorkoutProgressBar.layoutParams.width = progressWidth.toInt()
                }
            }
        }

        /**
         * Measures from the whole display width, not the RecyclerView's measured width, so the
         * result assumes the header spans the screen less one default margin on each side.
         */
        private fun getWidthWithoutMargin(view: View): Float {
            return view.resources.displayMetrics.widthPixels - 2 * view.resources.getDimension(R.dimen.workout_detail_default_margin)
        }
    }
}
