/*
 * Sets an exercise card's margins, width, title truncation and shadow to suit the list it sits in.
 * ExerciseProgressionHolderBinder builds one per holder and calls it at the start of every bind.
 * Each call reads the binder's isHorizontal flag and its shared itemCount, which must be set
 * before any row binds because it is unwrapped with !!. The holder's adapterPosition decides which
 * card is first or last and so gets the extra edge margin.
 */
package com.seltafen.fitness.ui.progress.adapter.delegate

import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder

internal class ExerciseCardLayoutAdjuster constructor(
    private val outer: ExerciseProgressionHolderBinder,
    private val holder: AdapterDelegateLayoutContainerViewHolder<ProgressionExerciseCell>,
    private val screenWidth: Int
) : (View) -> Unit {
    /**
     * Runs against the inflated row view; margins and title truncation depend on the orientation
     * and on the shared item count.
     */
    override fun invoke(itemView: View) {
        if (outer.isHorizontal) {
            // The cast assumes the card's params come from the RecyclerView, which holds when the
            // card is the row root; any other params type throws ClassCastException.
            val parms = itemView.findViewById<CardView>(R.id.cv_exercise)
                .layoutParams as RecyclerView.LayoutParams
            // Every carousel card gets 8dp on the left, and only the last card also gets 8dp on
            // the right. For example, with 3 items only position 2 gets the right margin, so the
            // row is padded at both ends without doubling the gaps.
            parms.setMargins(
                dipToPixels(itemView.context, 8f),
                0,
                if (outer.itemCount.get()!! - 1 == holder.adapterPosition) {
                    dipToPixels(itemView.context, 8f)
                } else {
                    0
                },
                0
            )
            // With a single item the width is left as laid out; with more, each card takes 85% of
            // the screen so the next one peeks in, e.g. 1080px gives 918px.
            if (outer.itemCount.get()!! > 1)
                itemView.layoutParams.width =
                    (screenWidth * 0.85).toInt()
            // Titles are cut to one line with an ending ellipsis in both orientations.
            itemView.findViewById<AppCompatTextView>(R.id.tv_title).maxLines = 1
            itemView.findViewById<AppCompatTextView>(R.id.tv_title).ellipsize = TextUtils.TruncateAt.END
            // The bookmark icon is hidden in the horizontal carousel and left as laid out in the
            // vertical list.
            Visibility(false, itemView.findViewById<AppCompatImageView>(R.id.iv_bookmark))
        } else {
            val parms = itemView.findViewById<CardView>(R.id.cv_exercise)
                .layoutParams as RecyclerView.LayoutParams
            // List cards get 8dp on both sides, 8dp on top only at position 0 and 8dp at the
            // bottom only at the last position. A single item therefore gets all four margins.
            parms.setMargins(
                dipToPixels(itemView.context, 8f),
                if (holder.adapterPosition == 0) dipToPixels(itemView.context, 8f) else 0,
                dipToPixels(itemView.context, 8f),
                if (holder.adapterPosition == outer.itemCount.get()!! - 1) dipToPixels(itemView.context, 8f) else 0
            )
            parms.height = FrameLayout.LayoutParams.WRAP_CONTENT
            itemView.findViewById<AppCompatTextView>(R.id.tv_title).maxLines = 1
            itemView.findViewById<AppCompatTextView>(R.id.tv_title).ellipsize = TextUtils.TruncateAt.END
        }
        // The outline shadow color setters exist only from API 28, so older devices keep the
        // default elevation and shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The margin_6 dimension is reused as the card elevation, in pixels.
            itemView.findViewById<CardView>(R.id.cv_exercise).cardElevation =
                itemView.resources.getDimension(
                    R.dimen.margin_6
                )
            itemView.findViewById<CardView>(R.id.cv_exercise)
                .setOutlineAmbientShadowColor(ContextCompat.getColor(itemView.context, R.color.black_shadow))
            itemView.findViewById<CardView>(R.id.cv_exercise)
                .setOutlineSpotShadowColor(ContextCompat.getColor(itemView.context, R.color.black_shadow))
        }
    }

}
