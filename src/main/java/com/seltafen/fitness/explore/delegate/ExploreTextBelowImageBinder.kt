/*
 * Sets up a view holder for the explore cell that shows an image with a title and subtitle beneath
 * it. Once per holder, invoke reads the margins and the screen width and builds the sizing, layout
 * and bookmark helpers; the bind block then reuses them for every item the holder shows. Each bind
 * sizes the view, then fills in the title and the image. It sets the subtitle's leading number or
 * short-duration prefix in a semibold font, wires the bookmark, and shows or hides the schedule
 * tag and the lock icon.
 */
package com.seltafen.fitness.explore.delegate

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.cell.ExploreTextBelowImageCell
import com.seltafen.fitness.support.extension.PlaceHolderVariant
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.utils.ExploreUtil
import com.google.android.material.imageview.ShapeableImageView
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder
import com.seltafen.fitness.ui.cell.Cell
import kotlin.jvm.internal.Ref

/**
 * Binds one text-below-image cell; itemCount is shared with the delegate, which refreshes it on
 * each type check, so the last item can get the trailing edge gap.
 */
internal class ExploreTextBelowImageBinder(internal val itemCount: Ref.IntRef,
    internal val listener: ExploreAdapter.ExploreCellClickListener
) : (AdapterDelegateLayoutContainerViewHolder<Cell>) -> Unit {
    override fun invoke(holder: AdapterDelegateLayoutContainerViewHolder<Cell>) {
        // Read once per holder: dimen_15 becomes margin and dimen_12 becomes marginBottom for both
        // sizing helpers.
        val margin = holder.context.resources.getDimensionPixelSize(R.dimen.dimen_15)
        val marginBottom = holder.context.resources.getDimensionPixelSize(R.dimen.dimen_12)
        // The screen width is captured once here, not on every bind.
        val screenWidth = getScreenWidth()
        // Sizes derived from the screen width and the two margins are handed to the layout
        // adjuster below.
        val sizes = ContainerWidthCalculator(
            screenWidth,
            margin,
            marginBottom
        )

        // Receives this binder, the holder, the sizes and both margins; it runs at the start of
        // every bind.
        val adjustView = ItemLayoutAdjuster(
            this,
            holder,
            sizes,
            margin,
            marginBottom
        )

        // One updater per holder; it is called on every bind and is also handed to the bookmark
        // click path.
        val setupActions = BookmarkIconUpdater(holder)

        // Runs on every rebind of a recycled holder, so each branch sets visibility and text
        // explicitly to clear state left from the previous item.
        holder.bind {
            // Sizing comes first, using values computed once per holder outside bind.
            adjustView()
            // The cast assumes this delegate binds only ExploreTextBelowImageCell items; any other
            // cell type throws here.
            val item = holder.item as ExploreTextBelowImageCell

            // Bind content
            val titleView = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_title)
            titleView.text = item.textTitle

            val imageView = holder.itemView.findViewById<ShapeableImageView>(R.id.iv_image)
            val imageUrl = item.imageUrl
            val altColor = item.altColor
            // A solid colour is shown only when there is no image URL and a fallback colour
            // exists; otherwise the loader runs, even with an empty URL, and shows its
            // placeholder.
            if(imageUrl.isNullOrEmpty() && !altColor.isNullOrEmpty())
            {
                // Strips any '#' and adds one back, so "FF0000" and "#FF0000" both parse.
                // Color.parseColor throws on any value that is not a valid colour.
                val color = "#"+altColor.replace("#","")
                // Replaces whatever image a recycled holder showed before with the plain colour
                // drawable.
                imageView.setImageDrawable(ColorDrawable(Color.parseColor(color)))
            }
            else
            {
                // item.imageUrl may be null or empty here and is passed to the loader unchanged.
                imageView.loadImage(item.imageUrl, PlaceHolderVariant.BIG, PlaceHolderVariant.BIG)
            }


            // Handle subtitle
            val subTitleView = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_sub_title)
            // The subtitle view is hidden when the text is null, but the span work below still
            // runs on an empty string.
            Visibility(item.textSubTitle != null, subTitleView)
            // A null subtitle becomes an empty string, so the spans below find nothing to style.
            val subtitleOriginal = item.textSubTitle ?: ""
            val text = SpannableString(subtitleOriginal)

            // Takes the text before the first space; with no space the end index is 0, so
            // firstWord is empty and toIntOrNull() fails, leaving a single-word subtitle unstyled.
            // "12 min" gives "12".
            val firstWord = text.subSequence(0, if (text.indexOf(" ") != -1) text.indexOf(" ") else 0).toString()

            // Both span passes share one font lookup; if it returns null, no span is applied and
            // the plain text is shown.
            val montserratSemibold: Typeface? = ResourcesCompat.getFont(ExploreUtil.app, R.font.montserratsemibold)
            // Worked example: "12 min" gives firstWord "12" and numberText "12" with start 0, so
            // characters 0 to 1 become semibold.
            if (firstWord.toIntOrNull() != null) {
                // Round-tripping through Int normalises the number, so "05 min" yields "5".
                // indexOf then finds the first "5" anywhere, which may not be the leading word.
                val numberText = firstWord.toInt().toString()
                // For "05 min", numberText is "5" and start is 1, so only the 5 inside 05 is
                // styled.
                val start = text.indexOf(numberText)

                // The span is skipped when the font failed to load or the number was not found.
                if (montserratSemibold != null && start != -1) {
                    // INCLUSIVE_INCLUSIVE lets the span widen if text is inserted at either edge;
                    // this text is not edited afterwards.
                    text.setSpan(
                        CustomTypefaceSpan("", montserratSemibold),
                        start,
                        start + numberText.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }
            // The short-duration prefix is a localised resource string, read on every bind.
            val durationText = holder.getString(R.string.stats_duration_less_than_min)
            // Only a subtitle that begins with this string is styled; start is then always 0, and
            // the -1 check never fires here.
            if (text.startsWith(durationText)) {
                val start = text.indexOf(durationText)
                if (montserratSemibold != null && start != -1) {
                    text.setSpan(
                        CustomTypefaceSpan("", montserratSemibold),
                        start,
                        start + durationText.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }
            // Set even when the view is hidden, so a recycled holder never carries an old
            // subtitle.
            subTitleView.text = text

            // Setup actions
            setupActions()
            // setupActions has just refreshed the bookmark icon for this item, and the click
            // handler below gets the same updater.
            val bookmark = holder.itemView.findViewById<AppCompatImageView>(R.id.iv_bookmark)
            // A new click handler is attached on each bind, so it refers to the current item.
            bookmark.setSafeOnClickListener(TextBelowImageBookmarkClickHandler(BookmarkItemBinder(this@ExploreTextBelowImageBinder, holder, setupActions))::invoke)

            // Show schedule tag / lock when applicable
            val schTag = item.schTag
            // A null or empty tag hides the whole tag layout.
            if (!schTag.isNullOrEmpty()) {
                Visibility(true, holder.itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.layoutScheduleTag))
                // The schedule tag text is limited to 70% of its container's width, applied again
                // on each bind to the cloned constraints.
                val cs = ConstraintSet()
                // The clone copies the container's current constraints so the width rule can be
                // added on top of them.
                cs.clone(holder.itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.layoutScheduleTag))
                cs.constrainPercentWidth(com.phytgurl.app.R.id.tvScheduleTag, 0.7f)
                cs.applyTo(holder.itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.layoutScheduleTag))
                holder.itemView.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvScheduleTag).text = item.schTag
            } else {
                Visibility(false, holder.itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.layoutScheduleTag))
            }

            // The lock icon can show only for lockable items, and then only while isLocked is
            // true.
            if (item.isLockable) {
                Visibility(item.isLocked,
                    holder.itemView.findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.ivLock))
            } else {
                // Non-lockable items always hide the icon, clearing one left over from a recycled
                // locked item.
                Visibility(false,
                    holder.itemView.findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.ivLock))
            }
        }
    }
}
