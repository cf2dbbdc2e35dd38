/*
 * Builds the main value text and its date for a measurement card: the newest recorded value in the
 * user's local unit, with the unit drawn smaller in the medium font. The holder is captured only
 * for its context when loading the font; the cell to render is passed on each call, so one
 * instance serves every rebind of that holder.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import androidx.core.content.res.ResourcesCompat
import com.seltafen.fitness.modules.progress.cell.ProgressionMeasurementCell
import com.seltafen.fitness.support.extension.toDecimalOrIntString
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.R
import com.seltafen.repository.components.localUnit
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder

internal class MeasurementValueSpanProvider(
    private val holder: AdapterDelegateLayoutContainerViewHolder<ProgressionMeasurementCell>
) : (ProgressionMeasurementCell) -> Pair<CharSequence, CharSequence> {

    /**
     * Returns the latest value with its unit, and the date of that value; "--" with no date when
     * neither start nor end exists.
     */
    override fun invoke(it: ProgressionMeasurementCell): Pair<CharSequence, CharSequence> {
        return if (it.measurement.startValue == null && it.measurement.endValue == null) {
            Pair("--", "")
        } else {
            // The end value's date is preferred, falling back to the start's, matching the value
            // shown.
            val date: String? = if (it.measurement.endValue != null) {
                it.measurement.endValue?.date
            } else {
                it.measurement.startValue?.date
            }
            // An unparseable or missing date yields an empty date string instead of null.
            val dateFormatted =
                DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", date) ?: ""
            // Values are converted to the local unit and rounded to one decimal before being
            // compared or shown.
            var valueStart = it.measurement.startValue?.let { start ->
                start.value.localUnit(it.measurement.unitType).toDecimalOrIntString(1)
            }?.toDoubleOrNull()
            var valueEnd = it.measurement.endValue?.let { end ->
                end.value.localUnit(it.measurement.unitType).toDecimalOrIntString(1)
            }?.toDoubleOrNull()
            // The latest value is shown whenever one exists
            if (it.measurement.endValue != null) valueStart = valueEnd
            // unitType.localUnit() supplies the unit label that matches the conversion above.
            val unit = it.measurement.unitType.localUnit()

            // With no value " - " is shown, so the text always contains a space before the unit.
            val text = TextUtils.concat(valueStart?.toDecimalOrIntString(1) ?: " - ", " ", unit)
            // setSpan changes this SpannableString in place, so the returned text carries both
            // spans.
            val spannableStringBuilder = SpannableString(text)
            val typeFace = ResourcesCompat.getFont(
                holder.context,
                R.font.montserratmedium
            )
            typeFace?.let {
                // Styling starts at the first space, so only the unit part gets the medium font
                // and half size; for "72.5 kg" that is " kg".
                spannableStringBuilder.setSpan(
                    CustomTypefaceSpan("", it),
                    spannableStringBuilder.indexOf(" "), spannableStringBuilder.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

            // The half-size span is applied even without the font, over the same range from the
            // first space; with only a start of 70 the text is "70 kg".
            spannableStringBuilder.setSpan(
                RelativeSizeSpan(0.5f),
                spannableStringBuilder.indexOf(" "),
                spannableStringBuilder.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            // First goes to tv_value and second to tv_date in the binder.
            Pair(
                spannableStringBuilder,
                dateFormatted
            )
        }
    }
}
