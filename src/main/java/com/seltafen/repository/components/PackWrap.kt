/*
 * Wraps a Pack with its id and remote path and adds pricing checks over the pack's price options:
 * the top day price, whether discounts may be inferred, and whether any option is active.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.Pack
import com.seltafen.repository.data.PriceOptions
import org.json.JSONObject

class PackWrap(private val _id: String, private val _path: String, val pack : Pack) : Wrap {
    override val id: String
        get() = _id
    override val remotePath: String
        get() = _path

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return pack
    }

    // Highest non-zero day price, never below 0.0
    fun maxDayPrice(): Double? {
        // Options whose day price is null or 0.0 are skipped. Day prices 0.0, 1.5 and 2.25 give
        // 2.25, and a pack with no priced options gives 0.0, so the result is never null.
        var max = 0.0
        pack.price_opts.forEach { option: PriceOptions ->
            val dayPrice = option.dayPrice()?.toDouble()
            if (dayPrice != null && dayPrice != 0.0)
                max = dayPrice.coerceAtLeast(max)
        }
        return max
    }

    fun shouldInfer(): Boolean {
        // The flag is set when any option lacks a day price or uses a currency different from the
        // first option's.
        var priceOptionDiffTypes = false
        val currency = pack.price_opts.firstOrNull()?.currency()
        pack.price_opts.forEach {
            if (it.dayPrice() == null)
                priceOptionDiffTypes = true
            if (it.currency() != currency)
                priceOptionDiffTypes = true
        }
        // Inference needs inferDiscount to be true (null counts as false), at least two options, a
        // durationPriceType, and fully priced options in one currency.
        return pack.inferDiscount == true && pack.price_opts.size > 1 && pack.durationPriceType != null && !priceOptionDiffTypes
    }

    fun shouldInferBestValue(): Boolean {
        // Best-value inference also needs inferBestValue to be true.
        return shouldInfer() && pack.inferBestValue == true
    }

    fun hasActivePacks(): Boolean {
        return pack.price_opts.any {
            it.active()
        }
    }
}
