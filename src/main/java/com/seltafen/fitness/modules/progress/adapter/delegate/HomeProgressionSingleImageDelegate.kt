/*
 * Builds a RecyclerView adapter delegate that draws one before/after comparison card for each
 * HomeProgressionSingleImageCell. The view-type check stores the list size in a shared variable,
 * and bind reads it to choose the image aspect ratio, the card margins and the card width. Bind
 * then has Glide load the first check-in photo, with a thumbnail decoded from inline data, sets a
 * styled date label, and fills the after slot with a placeholder chosen by image type.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.graphics.Bitmap
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.progress.cell.HomeProgressionSingleImageCell
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.CheckInImageType
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.signature.ObjectKey
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

/**
 * itemCount is captured by both the type check and bind, so it is shared by every view holder this
 * delegate creates and holds the size of the list seen by the most recent type check.
 */
fun homeProgressionComparisonSingleImageDelegate(): AdapterDelegate<List<Cell>> {
    // Updated by the view type check so bind knows how many cells the list holds
    var itemCount = 0
    return adapterDelegateLayoutContainer<HomeProgressionSingleImageCell, Cell>(
        R.layout.cell_home_progress_single_image_comparison,
        on = { item, items, _ ->
            itemCount = items.size
            item is HomeProgressionSingleImageCell
        }
    ) {
        // Returns null when there is no inline image data, so the main request is given no
        // thumbnail; otherwise the string is decoded by ImageCompressionUtil and loaded as a
        // bitmap.
        fun getThumbnail(image: ImageView, imageData: String?): RequestBuilder<Bitmap>? {
            return if (imageData != null) {
                Glide.with(image).asBitmap().load(
                    ImageCompressionUtil.decode(
                        imageData
                    )
                )
            } else null
        }

        // Reformats a yyyyMMdd string into a day-of-month line above a month-and-year line. If
        // either part cannot be formatted, it becomes empty, so the day spans can end up covering
        // zero characters.
        fun getDisplayDate(firstDate: String): SpannableString {
            var date = DateHelper.formatDate("yyyyMMdd", "dd", firstDate)
            var month = DateHelper.formatDate("yyyyMMdd", "MMM yyyy", firstDate)
            date = date ?: ""
            month = month ?: ""
            val string = SpannableString("${date}\n${month}")
            val rope = ResourcesCompat.getFont(context, R.font.montserratbold)
            // Without the font, only the 2.3x size span is applied to the day.
            if (rope != null) string.setSpan(
                CustomTypefaceSpan("", rope),
                0,
                date.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            string.setSpan(RelativeSizeSpan(2.3f), 0, date.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            return string
        }

        bind {
            val firstCheckInPhoto = item.imageModel.firstCheckInPhoto
            val screenWidth = getScreenWidth()
            val bindingContext = itemView
            // A lone card uses a 1:2.1 ratio and cards in a longer list use 1:2.2. Both branches
            // set the ratio on both images, so a recycled view never keeps the ratio from its
            // previous binding.
            if (itemCount == 1) {
                bindingContext.findViewById<AppCompatImageView>(R.id.iv_before).layoutParams.apply {
                    if (this is ConstraintLayout.LayoutParams) {
                        dimensionRatio = "H,1:2.1"
                    }
                }
                bindingContext.findViewById<AppCompatImageView>(R.id.iv_after).layoutParams.apply {
                    if (this is ConstraintLayout.LayoutParams) {
                        dimensionRatio = "H,1:2.1"
                    }
                }
            } else {
                bindingContext.findViewById<AppCompatImageView>(R.id.iv_before).layoutParams.apply {
                    if (this is ConstraintLayout.LayoutParams) {
                        dimensionRatio = "H,1:2.2"
                    }
                }
                bindingContext.findViewById<AppCompatImageView>(R.id.iv_after).layoutParams.apply {
                    if (this is ConstraintLayout.LayoutParams) {
                        dimensionRatio = "H,1:2.2"
                    }
                }
            }
            (bindingContext.findViewById<CardView>(R.id.cv_comparison).layoutParams as RecyclerView.LayoutParams).apply {
                val leftMargin = bindingContext.context.dipToPixels(8f)
                // Only the last card gets a right margin. With three items, position 2 gets 8dp
                // and positions 0 and 1 get 0.
                val rightMargin = if ((itemCount - 1) == adapterPosition) bindingContext.context.dipToPixels(8f) else 0
                setMargins(
                    leftMargin,
                    0,
                    rightMargin,
                    0
                )
            }
            // With several cards, each takes 87% of the screen width; for example, 1080 px gives
            // 939 px after truncation.
            if (itemCount > 1) {
                bindingContext.layoutParams.width = (screenWidth * 0.87).toInt()
            }
            // The cache signature is keyed on the inline image data, so a change in that data
            // misses the cached bitmap even when bestPath() is unchanged.
            Glide.with(bindingContext.findViewById<AppCompatImageView>(R.id.iv_before))
                .asBitmap().signature(ObjectKey(firstCheckInPhoto.photoData?.imageData ?: ""))
                .load(firstCheckInPhoto.bestPath())
                .thumbnail(getThumbnail(bindingContext.findViewById(R.id.iv_before), firstCheckInPhoto.photoData?.imageData))
                .placeholder(R.drawable.ic_placeholder_big).into(bindingContext.findViewById(R.id.iv_before))
            bindingContext.findViewById<AppCompatTextView>(R.id.tv_before)
                .setText(getDisplayDate(item.imageModel.firstDate))
            // The after slot only ever shows a placeholder, the side variant for SIDE photos and
            // the general one for all others.
            bindingContext.findViewById<AppCompatImageView>(R.id.iv_after)
                .setImageResource(
                    if (firstCheckInPhoto.imageType == CheckInImageType.SIDE) R.drawable.ic_comparison_placeholder_side else R.drawable.ic_comparison_placeholder
                )
        }
    }
}
