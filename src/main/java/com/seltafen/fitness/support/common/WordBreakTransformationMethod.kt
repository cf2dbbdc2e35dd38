package com.seltafen.fitness.support.common

import android.text.method.ReplacementTransformationMethod

/**
 * Shows spaces, dashes and slashes as their non-breaking forms, so long text such as an email
 * address wraps at the view's edge instead of at those characters.
 */
object WordBreakTransformationMethod : ReplacementTransformationMethod() {
    /**
     * Characters are swapped by index against replacement, so both arrays must stay the same
     * length and order.
     */
    private val original = charArrayOf(' ', '-', '/')
    private val replacement = charArrayOf('\u00A0', '\u2011', '\u2215')

    override fun getOriginal(): CharArray = original

    override fun getReplacement(): CharArray = replacement
}
