/*
 * Builds, on first use of the object, a map from each currency to one locale that uses it, so
 * symbols can be shown as that locale writes them. It also formats numeric strings as currency
 * amounts. Locales for which Currency.getInstance throws are skipped.
 */
package com.seltafen.fitness.support.utils

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.SortedMap
import java.util.TreeMap

object CurrencyUtil {

    /**
     * Ordered by currency code, so a later locale with the same currency replaces the earlier
     * entry.
     */
    var currencyLocaleMap: SortedMap<Currency, Locale>? = TreeMap(kotlin.Comparator { c1, c2 -> c1.currencyCode.compareTo(c2.currencyCode) })

    init {
        for (locale in Locale.getAvailableLocales()) {
            try {
                val currency = Currency.getInstance(locale)
                @Suppress("UNCHECKED_CAST")
                (currencyLocaleMap as TreeMap<Currency?, Locale?>)[currency] = locale
            } catch (e: Exception) {
                // Locale is not supported by any currency
            }
        }
    }

    fun getCurrencySymbol(currencyCode: String): String {
        val currency = Currency.getInstance(currencyCode)
        val locale = currencyLocaleMap?.get(currency)
        return currency.getSymbol(locale)
    }

    fun String.toLocaleCurrencyFormat(currencyCode: String?, removeTrailingZeros: Boolean = true): String {
        this.toDoubleOrNull()?.let {
            if (!currencyCode.isNullOrBlank()) {
                val formatter = NumberFormat.getCurrencyInstance()
                formatter.currency = Currency.getInstance(currencyCode)
                // Only a final ".00" or ",00" is dropped. With a US default locale, "1200" formats
                // to "$1,200.00" and then becomes "$1,200".
                return if (removeTrailingZeros) formatter.format(it).replace("[,.]00$".toRegex(), "") else formatter.format(it)
            }
        }
        // Text that is not a number, or a blank currency code, returns the receiver unchanged.
        return this
    }
}
