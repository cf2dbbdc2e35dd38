/*
 * Turns the first and last dates of a before/after photo card into two labels, each the day on one
 * line above the month and year. The day is enlarged, and set in the bold font when that font
 * loads. Being a function of two strings, the class is called directly and returns both labels as
 * a pair.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import androidx.core.content.res.ResourcesCompat
import com.seltafen.fitness.modules.progress.cell.HomeProgressionImageCell
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.R
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder

/**
 * The holder is used only for its context, to load the font.
 */
class DisplayDateFormatter(private val holder: AdapterDelegateLayoutContainerViewHolder<HomeProgressionImageCell>) :
    (String, String) -> Pair<SpannableString, SpannableString> {
    override fun invoke(firstDate: String, lastDate: String): Pair<SpannableString, SpannableString> {
        // Both parts come from formatDate with the source pattern yyyyMMdd, and a null result
        // becomes empty. If the day comes back as "05", the spans below cover indices 0 to 2, so
        // only the day is styled and the month after the newline keeps its normal size.
        val firstDay = DateHelper.formatDate(
            "yyyyMMdd", "dd",
            firstDate
        )
            ?: ""
        val firstMonth = DateHelper.formatDate(
            "yyyyMMdd", "MMM yyyy",
            firstDate
        )
            ?: ""
        val builder = SpannableString(firstDay + "\n" + firstMonth)
        val boldMonTypeface = ResourcesCompat.getFont(holder.context, R.font.montserratbold)

        // getFont can return null; the day is then enlarged but not bolded.
        boldMonTypeface?.let {
            val boldMontSpan = CustomTypefaceSpan("", boldMonTypeface)
            builder.setSpan(
                boldMontSpan,
                0,
                firstDay.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        val boldSizeSpan = RelativeSizeSpan(2.3f)
        builder.setSpan(
            boldSizeSpan,
            0,
            firstDay.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        // The last date goes through the same steps as the first.
        val secondDay = DateHelper.formatDate(
            "yyyyMMdd", "dd",
            lastDate
        )
            ?: ""
        val secondMonth = DateHelper.formatDate(
            "yyyyMMdd",
            "MMM yyyy",
            lastDate
        )
            ?: ""
        val builder2 = SpannableString(secondDay + "\n" + secondMonth)
        val boldMonTypeface2 =
            ResourcesCompat.getFont(holder.context, R.font.montserratbold)

        boldMonTypeface2?.let {
            val boldMontSpan = CustomTypefaceSpan("", boldMonTypeface2)
            builder2.setSpan(
                boldMontSpan,
                0,
                secondDay.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        val boldSizeSpan2 = RelativeSizeSpan(2.3f)

        builder2.setSpan(
            boldSizeSpan2,
            0,
            secondDay.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return Pair(builder, builder2)
    }
}
