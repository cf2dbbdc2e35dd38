/*
 * Builds the styled text for a plan option from four accessors: topLeft, bottomLeft, topRight and
 * bottomRight. Each returns a CharSequence with bold, colour, strikethrough or relative-size
 * spans. When the cell's skuDetail is set, each accessor reads only the billing library's
 * SkuDetails through the SkuDetails extensions here. Otherwise it builds the text from the
 * PriceOptions and PackWrap values, with private helpers for number formatting, per-duration
 * prices and trial wording. Store periods such as "P3M" become localized plural names: the unit
 * letter picks the plurals resource and the digits give the count.
 */
package com.seltafen.fitness.modules.purchase.cell

import com.android.billingclient.api.SkuDetails
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.PackWrap
import com.seltafen.repository.data.PriceOptions
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat
import com.android.billingclient.api.BillingClient
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.toSafeInt
import com.seltafen.fitness.support.utils.CurrencyUtil.toLocaleCurrencyFormat
import com.seltafen.fitness.support.utils.toSpannableString
import com.seltafen.fitness.ui.R
import com.seltafen.repository.data.PackPaymentMode
import com.seltafen.repository.data.PurchaseDurationType
import com.seltafen.repository.data.SubscriptionDurationType
import kotlin.math.min
import kotlin.ranges.IntRange

/**
 * skuDetail is mutable, and setting it to non-null switches all four accessors from the
 * PriceOptions path to the store-data path.
 */
data class PlanOptionsCell(val packWrap: PackWrap, val planOption: PriceOptions, var skuDetail: SkuDetails? = null) : Cell

fun SkuDetails.planDuration(context: Context): CharSequence {
    // The period name uses the digits of subscriptionPeriod as its count, so "P3M" gives the month
    // plural for 3, with 1 passed to toSafeInt.
    val finalString = SpannableString(
        this.subscriptionPeriod.iso8601PeriodName(context, this.subscriptionPeriod.iso8601Period().toSafeInt(1))
    )
    finalString.setSpan(StyleSpan(Typeface.BOLD), 0, finalString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
    return finalString
}

fun SkuDetails.skuType(context: Context): CharSequence {
    // Any SKU type other than INAPP, including subscriptions, gets the subscription label.
    val type = if (this.type == BillingClient.SkuType.INAPP) {
        context.resources.getString(R.string.oneTime)
    } else {
        context.resources.getString(R.string.subscription)
    }
    val product = SpannableString(type)
    product.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_grey_color)), 0, product.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    product.setSpan(StyleSpan(Typeface.BOLD), 0, product.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return product
}

fun SkuDetails.priceInfo(): CharSequence {
    val finalString = SpannableString(
        this.price.replace(".00", "")
    )
    finalString.setSpan(StyleSpan(Typeface.BOLD), 0, finalString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
    return finalString
}

fun SkuDetails.title(context: Context): CharSequence {
    // Without a trial, the title is "<period name> · <price>"; with a trial it is the free word
    // followed by the trial period name, for example "Free 7 days".
    if (this.freeTrialPeriod.isEmpty()) {
        val finalString = SpannableString(
            this.subscriptionPeriod.iso8601PeriodName(context, this.subscriptionPeriod.iso8601Period().toSafeInt(1))
                .plus(" \u00B7 ")
                .plus(this.price.replace(".00", ""))
        )
        finalString.setSpan(StyleSpan(Typeface.BOLD), 0, finalString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        return finalString
    }
    val finalString = SpannableString(
        context.getString(R.string.free)
            .plus(" ")
            .plus(this.freeTrialPeriod.iso8601PeriodName(context, this.freeTrialPeriod.iso8601Period().toSafeInt(1)))
    )
    finalString.setSpan(StyleSpan(Typeface.BOLD), 0, finalString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
    return finalString
}

fun SkuDetails.freeTrialText(context: Context): CharSequence {
    // A SKU with no free trial gives an empty string, so callers get no text rather than a
    // dangling "for first".
    return if (!this.freeTrialPeriod.isEmpty()) {
        val freeText = context.getString(R.string.free)
        val forFirstText = context.getString(R.string.forFirst)
        val duration = this.freeTrialPeriod.iso8601PeriodName(context, this.freeTrialPeriod.iso8601Period().toSafeInt(1))
        val finalString = SpannableString(
            freeText
                .plus(" ")
                .plus(forFirstText)
                .plus(" $duration"))
        finalString.setSpan(StyleSpan(Typeface.BOLD), 0, freeText.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        finalString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), 0, freeText.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // The duration span starts at the first occurrence of the duration text and runs to the
        // end, so the "for first" wording between the free word and the duration keeps its default
        // style.
        finalString.setSpan(StyleSpan(Typeface.BOLD), finalString.indexOf(duration), finalString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        finalString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), finalString.indexOf(duration), finalString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        finalString
    } else {
        ""
    }
}

fun SkuDetails.subTitle(context: Context): CharSequence {
    // Without a trial, only the subscription label is shown; the price line appears only after a
    // trial, as "<thereafter> <price> / <period name>".
    if (this.freeTrialPeriod.isEmpty()) {
        return context.getString(R.string.subscription)
    }
    val duration = this.subscriptionPeriod.iso8601PeriodName(context, this.subscriptionPeriod.iso8601Period().toSafeInt(1))
    val thereafter = context.getString(R.string.thereafter)
    val finalString = SpannableString(
        thereafter.plus(" ")
            .plus(this.price.replace(".00", ""))
            .plus(" / $duration")
    )
    // The span starts at thereafter.length, so it covers the joining space, the price and the
    // period, and leaves the leading word unstyled.
    finalString.setSpan(StyleSpan(Typeface.BOLD), thereafter.length, finalString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
    finalString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), thereafter.length, finalString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
    return finalString
}

fun String.iso8601Period(): String {
    // All digits are kept and joined, so "P1W" gives "1" and a string with no digits gives an
    // empty string.
    return this.filter { it.isDigit() }.toString()
}

fun String.iso8601PeriodName(context: Context, count: Int): String {
    // The letters are tested in the order d, m, y, w, ignoring case, and the first match wins;
    // "P2W" reaches the week plural, and a string matching none of them gives an empty name.
    return when {
        contains("d", ignoreCase = true) -> context.resources.getQuantityString(R.plurals.day_data_plurals, count, count)
        contains("m", ignoreCase = true) -> context.resources.getQuantityString(R.plurals.month_data_plurals, count, count)
        contains("y", ignoreCase = true) -> context.resources.getQuantityString(R.plurals.year_data_plurals, count, count)
        contains("w", ignoreCase = true) -> context.resources.getQuantityString(R.plurals.week_data_plurals, count, count)
        else -> ""
    }
}

// Drops a trailing ".0" from whole numbers, otherwise formats with two decimals.
private fun getDoubleNumber(d: Double?): String {
    // A null input gives an empty string, because "null" does not end with ".0" and the elvis
    // operator falls back to "".
    return if (d.toString().endsWith(".0")) d.toString().replace(".0", "") else d?.format(2) ?: ""
}

private fun PurchaseDurationType.perString(context: Context): String {
    // A when expression on an enum without an else branch must cover every constant, so a new
    // PurchaseDurationType constant needs a suffix here.
    return when (this) {
        PurchaseDurationType.DAYS -> context.getString(R.string.perDay)
        PurchaseDurationType.WEEKS -> context.getString(R.string.perWeekShort)
        PurchaseDurationType.MONTHS -> context.getString(R.string.perMonthShort)
        PurchaseDurationType.QUARTERS -> context.getString(R.string.perQuarterShort)
        PurchaseDurationType.YEARS -> context.getString(R.string.perYearShort)
    }
}

fun PlanOptionsCell.topLeft(context: Context): CharSequence? {
    return if (skuDetail != null) {
        skuDetail?.planDuration(context)
    } else {
        // Subscriptions get no leading count; their label comes only from subsDurationType, while
        // one-time plans are prefixed with "<duration> ".
        val isSubscription = planOption.mode() == PackPaymentMode.SUBSCRIPTION.value
        val duration = (if (isSubscription) "" else planOption.duration().toString() + " ") + if (isSubscription) {
            val durationType = planOption.subsDurationType()
            // Each known subscription type maps to a fixed label, and an unknown type falls back
            // to the raw durationType() string.
            if (durationType == SubscriptionDurationType.WEEK.value) context.resources.getString(R.string.weekly).capitalize()
            else if (durationType == SubscriptionDurationType.WEEK_6.value) {
                "6 ${context.resources.getString(R.string.weekly).capitalize()}"
            } else if (durationType == SubscriptionDurationType.MONTH.value) {
                context.resources.getString(R.string.monthly).capitalize()
            } else if (durationType == SubscriptionDurationType.MONTH_2.value) {
                "2 ${context.resources.getString(R.string.monthly)}"
            } else if (durationType == SubscriptionDurationType.MONTH_6.value) {
                "6 ${context.resources.getString(R.string.monthly)}"
            } else if (durationType == SubscriptionDurationType.QUARTER.value) {
                context.resources.getString(R.string.quaterly).capitalize()
            } else if (durationType == SubscriptionDurationType.YEAR.value) {
                context.resources.getString(R.string.yearly).capitalize()
            } else planOption.durationType()
        } else {
            val duration = planOption.duration()
            val durationType = planOption.durationType()

            // One-time plans use the plural unit word, and an unknown type falls back to the raw
            // durationType() string.
            val durationTypeStr = if (durationType == PurchaseDurationType.DAYS.durationType)
                context.resources.getString(R.string.days).capitalize()
            else if (durationType == PurchaseDurationType.MONTHS.durationType)
                context.resources.getString(R.string.months).capitalize()
            else if (durationType == PurchaseDurationType.QUARTERS.durationType)
                context.resources.getString(R.string.quarters).capitalize()
            else if (durationType == PurchaseDurationType.WEEKS.durationType)
                context.resources.getString(R.string.weeks).capitalize()
            else if (durationType == PurchaseDurationType.YEARS.durationType)
                context.resources.getString(R.string.years).capitalize()
            else planOption.durationType()

            // For a duration of 1, the last character is cut off to make a singular, so 1 with
            // "Months" gives "1 Month", while 3 gives "3 Months".
            if (duration == 1) durationTypeStr.slice(IntRange(0, durationTypeStr.length - 2)) else durationTypeStr
        }

        val dayPrice = planOption.dayPrice()
        // A missing maxDayPrice becomes 0.0, so dayPrice < maxDayPrice fails for any non-negative
        // day price and no discount is shown.
        val maxDayPrice = packWrap.maxDayPrice() ?: 0.0
        val discountTag = context.getString(R.string.discountTag)
        val purchaseDiscount = if (packWrap.shouldInfer() && dayPrice != null && dayPrice < maxDayPrice) {
            // The discount is the saving against the most expensive day price, capped at 99 and
            // rounded to whole percent. For example, dayPrice 2.0 against maxDayPrice 5.0 gives (1
            // − 0.4) × 100 = 60, so the tag reads "<discountTag> 60%"; a result that rounds to "0"
            // produces no tag.
            min((1 - dayPrice / maxDayPrice) * 100, 99.0).format(0)
                .let { if (it == "0") "" else "${context.getString(R.string.discountTag)} $it%" }
        } else ""

        // Taking the example above, finalText becomes "3 Months <discountTag> 60%", and the span
        // offsets below are measured against this layout.
        val finalText = if (purchaseDiscount.isNotEmpty()) "$duration $purchaseDiscount" else duration

        SpannableString(finalText).apply {
            setSpan(StyleSpan(Typeface.BOLD), 0, duration.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            if (purchaseDiscount.isNotEmpty()) {
                // The grey span runs from the end of the duration over the joining space and the
                // tag word, so the percentage keeps its default colour.
                setSpan(
                    ForegroundColorSpan(context.resources.getColor(R.color.text_grey_color)),
                    duration.length,
                    duration.length + discountTag.length + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Everything after the duration is shown at 0.8 size, including the percentage.
                setSpan(RelativeSizeSpan(0.8f), duration.length, finalText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}


fun PlanOptionsCell.bottomLeft(context: Context): CharSequence? {
    if (skuDetail != null) {
        return skuDetail?.skuType(context)
    }
    val mode = planOption.mode()
    // A mode that is neither one-time nor subscription yields an empty grey span.
    val text = if (mode == PackPaymentMode.ONE_TIME.value) {
        context.getString(R.string.oneTime)
    } else if (mode == PackPaymentMode.SUBSCRIPTION.value) {
        context.getString(R.string.subscription)
    } else {
        ""
    }
    val spanText = SpannableString(text)
    spanText.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.text_grey_color)), 0, spanText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return TextUtils.concat(spanText)
}

fun PlanOptionsCell.topRight(context: Context): CharSequence {
    if (skuDetail != null) {
        // skuDetail is a var, so it is re-read with ?. and "N/A" covers a null on that second
        // read.
        return skuDetail?.priceInfo() ?: "N/A"
    }
    // With a discount, a discountedPrice of exactly 0.0 shows the free word instead of a currency
    // amount.
    if (planOption.isDiscountEnabled()) {
        val initialPrice = getDoubleNumber(planOption.price()).toLocaleCurrencyFormat(planOption.currency())
        val correctedPrice = if (planOption.discountedPrice() == 0.0) {
            context.getString(R.string.free)
        } else {
            getDoubleNumber(planOption.discountedPrice()).toLocaleCurrencyFormat(planOption.currency())
        }

        // Only trial packs show the original price before the discounted one, as "<initial>
        // <corrected>". Otherwise only the corrected price appears, and the original is then shown
        // struck through by bottomRight instead.
        val finalString = if (planOption.isTrialPackEnabled()) {
            SpannableString(initialPrice.plus(" ").plus(correctedPrice))
        } else {
            SpannableString(correctedPrice)
        }

        // The red, struck-through and shrunk spans all end at initialPrice.length, so they cover
        // only the original amount. The bold span after them covers the whole string.
        if (planOption.isTrialPackEnabled()) {
            finalString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.calendar_red)), 0, initialPrice.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            finalString.setSpan(StrikethroughSpan(), 0, initialPrice.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            finalString.setSpan(RelativeSizeSpan(0.8f), 0, initialPrice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        finalString.setSpan(StyleSpan(Typeface.BOLD), 0, finalString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        return finalString
    } else {
        // Without a discount, a price of exactly 0.0 shows the free word, and any other price is
        // formatted in the option's currency.
        val correctedPrice = if (planOption.price() == 0.0) context.getString(R.string.free) else getDoubleNumber(planOption.price()).toLocaleCurrencyFormat(planOption.currency())
        val duration = perDurationType(context, this)

        // The per-duration price is placed before the price only for trial packs with a non-empty
        // per-duration string. In that case the price part after it is bold and the per-duration
        // part is red at 0.8 size.
        val finalString = if (duration.isNotEmpty() && planOption.isTrialPackEnabled()) {
            SpannableString(duration.plus(" ").plus(correctedPrice)).apply {
                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.calendar_red)), 0, duration.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                setSpan(RelativeSizeSpan(0.8f), 0, duration.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(StyleSpan(Typeface.BOLD), duration.length, this.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        } else {
            SpannableString(correctedPrice)
        }
        return finalString
    }
}

fun PlanOptionsCell.bottomRight(context: Context): CharSequence {
    if (skuDetail != null) {
        // skuDetail is re-read with ?. because it is a var, and an empty string covers a null on
        // that read.
        return skuDetail?.freeTrialText(context) ?: ""
    }
    // The trial check comes first, so a pack with both a trial and a discount shows trial text
    // here, not the struck-through price.
    if (planOption.isTrialPackEnabled()) {
        return trialText(context, this)
    } else if (planOption.isDiscountEnabled()) {
        val finalString = getDoubleNumber(planOption.price()).toLocaleCurrencyFormat(planOption.currency()).toSpannableString().apply {
            setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.calendar_red)), 0, this.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            setSpan(StrikethroughSpan(), 0, this.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            setSpan(RelativeSizeSpan(0.8f), 0, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return finalString
    } else {
        // This can be an empty string, which gives an empty span.
        val per = perDurationType(context, this)
        val finalString = SpannableString(per).apply {
            setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.calendar_red)), 0, per.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            setSpan(RelativeSizeSpan(0.8f), 0, per.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        }
        return finalString
    }
}

private fun perDurationType(context: Context, option: PlanOptionsCell): String {
    val correctedDuration = option.packWrap.pack.durationPriceType
    // No per-duration price is produced when the pack has no durationPriceType, when the option
    // has no durationType, when dayPrice is missing or 0.0, or when both types are the same.
    return if (correctedDuration.isNullOrEmpty() || option.planOption.durationType().isEmpty()) {
        ""
    } else {
        val packPrice = option.planOption.dayPrice() ?: 0.0
        if (packPrice == 0.0) {
            ""
        } else if (correctedDuration == option.planOption.durationType()) {
            ""
        } else {
            // The day price is scaled by the factor of the pack's duration type and formatted to
            // two decimals before the currency format. If factor() returned 7, a day price of 0.5
            // would give "3.50" followed by that type's per-suffix.
            val selectedPrice = packPrice * PurchaseDurationType.find(correctedDuration).factor()
            selectedPrice.format(2).toLocaleCurrencyFormat(option.planOption.currency()) + PurchaseDurationType.find(correctedDuration).perString(context)
        }
    }
}

private fun trialText(context: Context, option: PlanOptionsCell): CharSequence {
    // Modes other than one-time and subscription fall through the run block and return an empty
    // string.
    option.planOption.mode().run {
        if (this == PackPaymentMode.ONE_TIME.value) {
            val trialPrice = if (option.planOption.trialCost() > 0.0) {
                getDoubleNumber(option.planOption.trialCost()).toLocaleCurrencyFormat(option.planOption.currency())
            } else {
                context.getString(R.string.free)
            }
            // A trial length of 1 drops the last character of the type to make a singular, so
            // "days" becomes "day"; otherwise the text reads "<count> <type>", for example "7
            // days".
            val duration = if (option.planOption.trialDuration() == 1) {
                option.planOption.trialDurationType().take(option.planOption.trialDurationType().length - 1)
            } else {
                "${option.planOption.trialDuration()} ${option.planOption.trialDurationType()}"
            }
            // The text is built as "<trialPrice> <forFirst> <duration>". The price is inserted at
            // index 0 and the duration appended, and the spans are set afterwards so their offsets
            // refer to this final layout.
            val spannableText: SpannableStringBuilder = SpannableStringBuilder(context.getString(R.string.forFirst)).apply {
                insert(0, "$trialPrice ")
                append(" $duration")
                // The grey span runs from the end of the price to the start of the duration,
                // covering both joining spaces and the "for first" wording.
                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_grey_color)), trialPrice.length, this.length - duration.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), 0, trialPrice.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                setSpan(StyleSpan(Typeface.BOLD), 0, trialPrice.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), this.length - duration.length, this.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                setSpan(StyleSpan(Typeface.BOLD), this.length - duration.length, this.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            return spannableText
        } else if (this == PackPaymentMode.SUBSCRIPTION.value) {
            // The subscription branch builds the same "<trialPrice> <forFirst> <duration>" text as
            // the one-time branch, but styles it with different spans.
            val trialPrice = if (option.planOption.trialCost() > 0.0) {
                getDoubleNumber(option.planOption.trialCost()).toLocaleCurrencyFormat(option.planOption.currency())
            } else {
                context.getString(R.string.free)
            }
            val duration = if (option.planOption.trialDuration() == 1) {
                option.planOption.trialDurationType().take(option.planOption.trialDurationType().length - 1)
            } else {
                "${option.planOption.trialDuration()} ${option.planOption.trialDurationType()}"
            }
            val spannableText: SpannableStringBuilder = SpannableStringBuilder(context.getString(R.string.forFirst)).apply {
                insert(0, "$trialPrice ")
                append(" $duration")
                setSpan(StyleSpan(Typeface.BOLD), 0, trialPrice.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), 0, trialPrice.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                // The bold and black spans start at the first occurrence of the duration text and
                // run to the end of the string.
                setSpan(StyleSpan(Typeface.BOLD), this.indexOf(duration), this.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), this.indexOf(duration), this.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                setSpan(StyleSpan(Typeface.NORMAL), this.length - trialPrice.length, this.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            return spannableText
        }
    }
    return ""
}
