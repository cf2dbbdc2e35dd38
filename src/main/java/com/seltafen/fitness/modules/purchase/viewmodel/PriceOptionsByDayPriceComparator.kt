/*
 * Sorts price options from cheapest to dearest per day; ties compare as 0, so their order is left
 * to the sort.
 */
package com.seltafen.fitness.modules.purchase.viewmodel

import com.seltafen.repository.data.PriceOptions

class PriceOptionsByDayPriceComparator<T> : Comparator<PriceOptions> {
    /**
     * Orders options by ascending dayPrice.
     */
    override fun compare(a: PriceOptions, b: PriceOptions): Int = compareValues(a.dayPrice(), b.dayPrice())
}
