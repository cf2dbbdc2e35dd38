/*
 * Builds an adapter delegate that draws each favorite explore cell as a row with a title, a
 * subtitle whose leading number is set in a semibold font, an image, a bookmark toggle and a lock
 * icon. The `on` check picks ExploreFavoriteCell items, and `bind` fills the views and routes row
 * and bookmark clicks to the listener. The bookmark click changes the item's own isBookmarked
 * flag. The lock icon follows the isLockState value the delegate was built with.
 */
package com.seltafen.fitness.explore.delegate

import android.text.Spannable
import android.text.SpannableString
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreFavoriteAdapter
import com.seltafen.fitness.explore.cell.ExploreFavoriteCell
import com.seltafen.fitness.support.extension.PlaceHolderVariant
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.utils.ExploreUtil
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import kotlinx.android.synthetic.main.item_explore_favorite_cell.view.*

fun exploreFavoriteDelegate(
    listener: ExploreFavoriteAdapter.ExploreCellClickListener,
    isLockState: Boolean
): AdapterDelegate<List<Cell>> {

    var itemCount = 0;
    // the item is rendered by this delegate when it is an ExploreFavoriteCell
    return adapterDelegateLayoutContainer<ExploreFavoriteCell, Cell>(
        R.layout.item_explore_favorite_cell,
        on = { item, items, position ->
            itemCount = items.size
            item is ExploreFavoriteCell
        }
    ) {

        /**
         * Draws the bookmark icon, shared between binding and the bookmark click
         */

        val showBookmark = {
            Visibility(item.isBookmarkAllowed, itemView.ivBookmark)
            itemView.ivBookmark.setImageDrawable(
                if (item.isBookmarked)
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_explore_bookmarked)
                else
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_fav_bookmark)
            )
        }

        bind {
            itemView.tvTitle.text = item.title
            val style = SpannableString(item.subTitle)
            // Takes the text before the first space, such as "12" from "12 min". With no space the
            // end index is 0, so the result is empty and toIntOrNull yields null.
            val sequence = style.subSequence(
                0,
                if (style.indexOf(" ") != -1) style.indexOf(" ") else 0
            ).toString()
            // If the font cannot be loaded it is null, and the subtitle keeps its plain style.
            val boldFont = ResourcesCompat.getFont(ExploreUtil.app, R.font.montserratsemibold)

            sequence.toIntOrNull()?.let {
                if (boldFont != null) {
                    // Searches for the parsed number's digits, so "05 min" parses to 5 and bolds
                    // only the "5" at index 1.
                    val idx = style.indexOf(it.toString())
                    if (idx != -1)
                        style.setSpan(
                            CustomTypefaceSpan(
                                "",
                                boldFont
                            ), idx, idx + it.toString().length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                }
            }

            // Handles subtitles such as "< 1 min". These do not parse as numbers, so the three
            // characters "< 1" at index 0 are bolded instead.
            if (style.startsWith("< 1") && boldFont != null) {
                val idx = style.indexOf("< 1")
                if (idx != -1)
                    style.setSpan(
                        CustomTypefaceSpan(
                            "",
                            boldFont
                        ), idx, idx + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
            }

            itemView.tvSubTitle.text = style

            showBookmark()
            itemView.imageItem.loadImage(
                item.imageUrl,
                PlaceHolderVariant.SMALL,
                PlaceHolderVariant.LOGO
            )

            itemView.ivBookmark.setSafeOnClickListener {
                // The flag is flipped and redrawn before the listener is told, so the listener
                // receives the item already in its new state.
                item.isBookmarked = !item.isBookmarked
                showBookmark()
                listener.onItemBookmarkClicked(item)
            }

            // A tap anywhere on the row outside the bookmark icon reports the whole item.
            itemView.setSafeOnClickListener {
                listener.onItemClick(item)
            }

            // show or hide lock icon
            Visibility(isLockState, itemView.ivLock)
        }
    }
}
