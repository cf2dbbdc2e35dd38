/*
 * Redraws the bookmark icon of a progression exercise row from the bound item's isBookmarked flag.
 * ExerciseProgressionHolderBinder creates one per view holder and calls it both on every bind and
 * right after a bookmark click flips the flag. For that reason it reads holder.item each time it
 * is called instead of keeping a value. The view passed in must contain iv_bookmark.
 */
package com.seltafen.fitness.ui.progress.adapter.delegate

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.support.extension.setImageDrawableWithAnimation
import com.seltafen.fitness.support.utils.getDrawableWithTheme
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder

internal class ExerciseBookmarkIconUpdater constructor(private val holder: AdapterDelegateLayoutContainerViewHolder<ProgressionExerciseCell>) :
    (View) -> Unit {
    override fun invoke(view: View) {
        // Both branches load the same bookmark drawable and differ only in the theme applied, so
        // the filled or outline look comes from the style.
        if (holder.item.exercise.isBookmarked) {
            // A bookmarked item uses the Bookmarked theme, so the drawable is styled to show the
            // saved state.
            val drawable = getDrawableWithTheme(
                holder.context,
                com.seltafen.fitness.ui.R.drawable.ic_bookmark,
                com.seltafen.fitness.ui.R.style.Custom_View_Theme_Bookmarked
            )
            // A null drawable leaves the current image in place.
            drawable?.run {
                // The lookup searches under the view passed in, which is the row root on bind and
                // on click, so both calls update the same icon.
                view.findViewById<AppCompatImageView>(R.id.iv_bookmark)
                    .setImageDrawableWithAnimation(this)
            }
        } else {
            // An item that is not bookmarked uses the plain Bookmark theme with the same drawable
            // resource.
            val drawable =
                getDrawableWithTheme(
                    holder.context,
                    com.seltafen.fitness.ui.R.drawable.ic_bookmark,
                    com.seltafen.fitness.ui.R.style.Custom_View_Theme_Bookmark
                )
            drawable?.run {
                view.findViewById<AppCompatImageView>(R.id.iv_bookmark)
                    .setImageDrawableWithAnimation(this)
            }
        }
    }
}
