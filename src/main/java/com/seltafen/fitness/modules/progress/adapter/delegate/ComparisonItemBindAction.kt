/*
 * Binds one before/after progress comparison card in the adapter delegate, using the photos and
 * dates of the holder's current item. It sizes the two image views by the number of items, sets
 * the card margins and width, and loads the first and last check-in photos with Glide. It then
 * writes the formatted dates and a day-difference line with an emphasised middle part, and
 * attaches a click handler. It runs as the holder's bind callback, so holder.item is already set.
 * The item count and the listener are read through the parent binder each time.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.annotation.SuppressLint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.checkin.models.PhotoModel
import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.modules.progress.cell.HomeProgressionImageCell
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.R
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder


class ComparisonItemBindAction(
    private val parent: ComparisonDelegateBinder,
    val holder: AdapterDelegateLayoutContainerViewHolder<HomeProgressionImageCell>,
    private val displayDate: DisplayDateFormatter
) : Function1<List<Any>, Unit> {

    /**
     * Read from the parent binder on every access rather than copied, so it always matches the
     * binder's listener.
     */
    val interactionListener get() = parent.interactionListener

    @SuppressLint("CheckResult")
    override fun invoke(it: List<Any>) {

        lateinit var firstCheckInPhoto: PhotoModel
        lateinit var lastCheckInPhoto: PhotoModel

        // Both photos come from the holder's current item, so a recycled holder shows the newly
        // bound item.
        firstCheckInPhoto = holder.item.imageModel.firstCheckInPhoto
        lastCheckInPhoto = holder.item.imageModel.lastCheckInPhoto


        val screenWidth = getScreenWidth()
        val itemView = this.holder.itemView
        // A lone card uses the ratio 1:2.1 and every other case uses 1:2.2. The safe cast skips
        // the change when the params are not ConstraintLayout params.
        if (parent.itemCount.element == 1) {
            itemView.apply {
                findViewById<AppCompatImageView>(R.id.iv_before).layoutParams
                    ?.let {
                        (it as? ConstraintLayout.LayoutParams)?.dimensionRatio = "H,1:2.1"
                    }
                findViewById<AppCompatImageView>(R.id.iv_after).layoutParams
                    ?.let {
                        (it as? ConstraintLayout.LayoutParams)?.dimensionRatio = "H,1:2.1"
                    }
            }
        } else {
            itemView.apply {
                findViewById<AppCompatImageView>(R.id.iv_before).layoutParams
                    ?.let {
                        (it as? ConstraintLayout.LayoutParams)?.dimensionRatio = "H,1:2.2"
                    }
                findViewById<AppCompatImageView>(R.id.iv_after).layoutParams
                    ?.let {
                        (it as? ConstraintLayout.LayoutParams)?.dimensionRatio = "H,1:2.2"
                    }
            }
        }

        // The left margin is always 8dp. The right margin is 8dp only on the last position: with 3
        // items, only adapterPosition 2 gets it.
        val params = itemView.findViewById<CardView>(R.id.cv_comparison).layoutParams as RecyclerView.LayoutParams
        params.setMargins(
            dipToPixels(itemView.context, 8f), 0, if (parent.itemCount.element - 1 == holder
                    .adapterPosition
            ) dipToPixels(itemView.context, 8f) else 0, 0
        )
        // With a 1080 px screen this gives 1080 * 0.87 = 939.6, which is truncated to 939 px.
        itemView.layoutParams.width = (screenWidth * .87).toInt()

        val firstImg: Any?
        val lastImg: Any?
        val hasFirstPhoto = firstCheckInPhoto.photoData != null
        val hasLastPhoto = lastCheckInPhoto.photoData != null
        if (hasFirstPhoto) {
            firstImg = firstCheckInPhoto.bestPath()
        } else {
            firstImg = ""
        }
        if (hasLastPhoto) {
            lastImg = lastCheckInPhoto.bestPath()
        } else {
            lastImg = ""
        }

        // The signature is keyed on imageData, so a different imageData for the same path yields a
        // separate cache entry. The thumbnail request is built from the same view and imageData.
        Glide.with(itemView.findViewById<AppCompatImageView>(R.id.iv_before)).asBitmap()
            .signature(ObjectKey(firstCheckInPhoto.photoData?.imageData ?: ""))
            .load(firstImg)
            .thumbnail(
                ComparisonThumbnailFactory(
                    itemView.findViewById<AppCompatImageView>(R.id.iv_before),
                    firstCheckInPhoto.photoData?.imageData
                )
            )
            .placeholder(R.drawable.ic_placeholder_big)
            .into(itemView.findViewById<AppCompatImageView>(R.id.iv_before))


        // Mirrors the before-image load for the last check-in photo.
        Glide
            .with(itemView.findViewById<AppCompatImageView>(R.id.iv_after)).asBitmap()
            .signature(ObjectKey(lastCheckInPhoto.photoData?.imageData ?: ""))
            .load(lastImg)
            .thumbnail(
                ComparisonThumbnailFactory(
                    itemView.findViewById<AppCompatImageView>(R.id.iv_after),
                    lastCheckInPhoto.photoData?.imageData
                )
            )
            .placeholder(R.drawable.ic_placeholder_big)
            .into(itemView.findViewById<AppCompatImageView>(R.id.iv_after))

        // The formatter returns a pair that is destructured into the before and after labels.
        val (firstDate, lastDate) = displayDate(
            holder.item.imageModel.firstDate, holder.item.imageModel.lastDate
        )

        itemView.findViewById<AppCompatTextView>(R.id.tv_before).text = firstDate
        itemView.findViewById<AppCompatTextView>(R.id.tv_after).text = lastDate
        // The last date is passed before the first, and both are parsed with the yyyyMMdd pattern.
        val days = DateHelper.getDaysDifference(
            holder.item.imageModel.lastDate,
            holder.item.imageModel.firstDate,
            "yyyyMMdd"
        )


        val durationValueDuration = ProgressUtils.getProgressionDayDurationValue(days)

        Visibility(true, itemView.findViewById<AppCompatTextView>(R.id.tvDayDiff))

        // Emphasise the part between the first and last space of the duration text
        itemView.findViewById<AppCompatTextView>(R.id.tvDayDiff).text = SpannableString(durationValueDuration).apply {
            // For "in 12 days", the first space is at index 2 and the last at 5, so the spans
            // cover " 12", including the leading space. For "12 days", both indices are 2, so the
            // range is empty. With no space at all, the whole text is spanned.
            var indexStart = 0
            if (indexOf(" ") != -1) indexStart = indexOf(" ")
            val indexEnd = if (lastIndexOf(" ") == -1) length else lastIndexOf(" ")
            // If the font fails to load, neither the typeface span nor the size span is applied.
            val montserratBold = ResourcesCompat.getFont(itemView.context, R.font.montserratbold)
            montserratBold?.let {
                val clickableSpan = CustomTypefaceSpan("", it)
                setSpan(clickableSpan, indexStart, indexEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                setSpan(
                    RelativeSizeSpan(1.153f),
                    indexStart,
                    indexEnd,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }
        // The handler receives this bind action, the screen width and both photos, so the click
        // uses the values captured at bind time.
        itemView.findViewById<CardView>(R.id.cv_comparison).setSafeOnClickListener(
            ComparisonCardClickHandler(
                this, screenWidth, firstCheckInPhoto, lastCheckInPhoto
            )
        )
    }
}
