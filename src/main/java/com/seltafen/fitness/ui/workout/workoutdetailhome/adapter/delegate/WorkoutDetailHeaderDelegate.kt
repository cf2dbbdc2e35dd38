/*
 * Renders the header row at the top of a workout detail list. The delegate claims
 * WorkoutDetailHeaderCell items from a mixed list of Cell, inflates the header layout and passes
 * each cell to its view holder. The holder's bind fills in the name, duration, description,
 * intensity and target areas. It also sizes a progress bar from the screen width and fills an
 * optional live class card. The back-click callback given to the delegate is handed to every
 * holder it creates.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailHeaderCell
import com.seltafen.fitness.modules.workout.utils.WorkoutIntensityType
import com.seltafen.fitness.support.extension.getDrawableFromRes
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.toggleVisibility
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.getMinutes
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.displayDate
import com.seltafen.repository.data.displayTime
import com.seltafen.repository.data.isStarted
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * The onBackClick lambda is stored only so that onCreateViewHolder can pass it to each new view
 * holder.
 */
class WorkoutDetailHeaderDelegate(private val onBackClick: (WorkoutDetailHeaderCell) -> Unit) :
    AbsListItemAdapterDelegate<WorkoutDetailHeaderCell, Cell, WorkoutDetailHeaderDelegate.WorkoutDetailHeaderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): WorkoutDetailHeaderViewHolder {
        // Inflates with attachToRoot false because RecyclerView attaches item views itself, and
        // attaching here would make that step fail.
        return WorkoutDetailHeaderViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.workout_detail_header, parent, false), onBackClick
        )
    }

    /**
     * The view type is chosen only by the item's runtime class; the list and the position are not
     * consulted.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is WorkoutDetailHeaderCell
    }

    override fun onBindViewHolder(
        item: WorkoutDetailHeaderCell,
        holder: WorkoutDetailHeaderViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so every bind, partial or full, rewrites the whole header from the
        // cell.
        holder.bind(item)
    }

    class WorkoutDetailHeaderViewHolder(
        itemView: View,
        private val onBackClick: (WorkoutDetailHeaderCell) -> Unit
    ) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(workoutHeaderCell: WorkoutDetailHeaderCell) {

            itemView.findViewById<AppCompatTextView>(R.id.tvExerciseType).text =
                workoutHeaderCell.name
            // The duration icon is hidden only when the duration's string form is empty; otherwise
            // the text becomes the getMinutes result followed by " min".
            if (workoutHeaderCell.duration.toString().isEmpty())
                itemView.findViewById<AppCompatImageView>(R.id.ivDurationLogo).visibility =
                    View.GONE else itemView.findViewById<AppCompatTextView>(R.id.tvExerciseDurationText).text =
                                     getMinutes(workoutHeaderCell.duration)
                        .toString() + " min"

            itemView.findViewById<AppCompatTextView>(R.id.tvHeaderDescriptionText).setText(workoutHeaderCell.desc)

            // Emptiness is checked on the text the view now holds, after setText. INVISIBLE keeps
            // the description's space in the layout, where GONE would collapse it.
            if (itemView.findViewById<AppCompatTextView>(R.id.tvHeaderDescriptionText).text.isEmpty())
                itemView.findViewById<AppCompatTextView>(R.id.tvHeaderDescriptionText).visibility = View.INVISIBLE
            else itemView.findViewById<AppCompatTextView>(R.id.tvHeaderDescriptionText).visibility = View.VISIBLE

            // The intensity icon and its label share one condition: a non-null, non-empty
            // intensity.
            itemView.findViewById<AppCompatImageView>(R.id.ivIntensityLogo)
                .toggleVisibility(!workoutHeaderCell.intensity.isNullOrEmpty())

            itemView.findViewById<AppCompatTextView>(R.id.tvExerciseIntensityText)
                .toggleVisibility(!workoutHeaderCell.intensity.isNullOrEmpty())

            // The icon is chosen by matching the intensity string against the enum values, so an
            // intensity equal to WorkoutIntensityType.HIGH.value gets ic_intensity_high. Any other
            // string, including null, falls back to the generic ic_intensity.
            itemView.findViewById<ImageView>(R.id.ivIntensityLogo).loadImage(
                when (workoutHeaderCell.intensity) {
                    WorkoutIntensityType.LOW.value -> itemView.context.resources.getDrawable(
                        R.drawable.ic_intensity_low
                    )

                    WorkoutIntensityType.MODERATE.value -> itemView.context.resources.getDrawable(
                        R.drawable.ic_intensity_moderate
                    )

                    WorkoutIntensityType.HIGH.value -> itemView.context.resources.getDrawable(
                        R.drawable.ic_intensity_high
                    )

                    else -> itemView.context.resources.getDrawable(R.drawable.ic_intensity)

                }
            )

            // A null intensity sets null text, which a TextView shows as empty.
            itemView.findViewById<AppCompatTextView>(R.id.tvExerciseIntensityText)
                .text = workoutHeaderCell.intensity

            itemView.findViewById<AppCompatTextView>(R.id.tvExerciseTargetText)
                .toggleVisibility(!workoutHeaderCell.targetArea.isNullOrEmpty())

            itemView.findViewById<AppCompatImageView>(R.id.ivTargetLogo)
                .toggleVisibility(!workoutHeaderCell.targetArea.isNullOrEmpty())

            // Target areas are joined with a comma and a space, so ["Legs", "Core"] shows as
            // "Legs, Core".
            itemView.findViewById<AppCompatTextView>(R.id.tvExerciseTargetText)
                .text = workoutHeaderCell.targetArea?.joinToString(", ")


            // Only an exact 0.0 takes the default path: a gradient background at a fixed width.
            // Any other value sizes the bar in proportion to the progress.
            if (workoutHeaderCell.progress == 0.0) {
                itemView.findViewById<View>(R.id.vWorkoutProgressBar).background =
                    itemView.context.getDrawableFromRes(R.drawable.rounded_button_with_gradient)
                itemView.findViewById<View>(R.id.vWorkoutProgressBar).layoutParams.width =
                    itemView.resources.getDimensionPixelSize(R.dimen.workout_detail_progress_bar_default_size)
            } else {
                itemView.findViewById<View>(R.id.vWorkoutProgressBar).background =
                    itemView.context.getDrawableFromRes(R.drawable.workout_progress_shape)
                val progress = (workoutHeaderCell.progress)
                // Progress is treated as a percentage of the usable width. With widthPixels 1080
                // and a 24 px margin, the usable width is 1032, and progress 50 gives 516 px.
                // toInt truncates any fraction.
                val mathDivision = progress * getWidthWithoutMargin(itemView) / 100
                itemView.findViewById<View>(R.id.vWorkoutProgressBar).layoutParams.width =
                    mathDivision.toInt()
            }
            // Copying into a local val lets the null check smart-cast liveClass for the block
            // below.
            val liveClass = workoutHeaderCell.liveClass
            if (liveClass != null) {

                Visibility(
                    true,
                    itemView.findViewById<ConstraintLayout>(R.id.liveClassCard),
                )

                // The title comes from the live_class_title format string, filled with the class's
                // display date and display time.
                itemView.findViewById<AppCompatTextView>(R.id.tvLveClassTitle)
                    .setText(
                        itemView.context.getString(
                            R.string.live_class_title,
                            liveClass.displayDate(),
                            liveClass.displayTime()
                        )
                    )

                // Once the class has started, the subtitle shows its link instead of a countdown.
                if (liveClass.isStarted()) {
                    itemView.findViewById<AppCompatTextView>(R.id.tvLiveClassSubtitle)
                        .setText(
                            liveClass.link
                        )
                } else {
                    // A null startBuffer counts as 0. With a buffer of 10, the subtitle argument
                    // is "10 mins". With 0 or null, this bind does not set the subtitle at all.
                    if ((liveClass.startBuffer?:0) > 0) {
                        itemView.findViewById<AppCompatTextView>(R.id.tvLiveClassSubtitle)
                            .setText(
                                itemView.context.getString(
                                    R.string.live_class_subtitle,
                                    "${(liveClass.startBuffer?:0)} mins"
                                )
                            )
                    }
                }
            } else {
                Visibility(
                    false,
                    itemView.findViewById<ConstraintLayout>(R.id.liveClassCard),
                )
            }
        }

        /**
         * Calculation for width of the screen without the margin
         */
        private fun getWidthWithoutMargin(view: View): Float {
            // getDimension returns the margin in pixels as a float, and the margin is doubled to
            // cover both sides of the screen.
            val dm: DisplayMetrics = view.resources.displayMetrics
            return dm.widthPixels - (2 * view.resources.getDimension(R.dimen.workout_detail_default_margin))
        }
    }
}
