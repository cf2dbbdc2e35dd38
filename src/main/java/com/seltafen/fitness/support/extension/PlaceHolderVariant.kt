package com.seltafen.fitness.support.extension

/**
 * A variant used for categorizing or styling a view or UI component.
 *
 * This enum can be used to provide different visual or behavioral treatments
 * for views based on their size or purpose.
 *
 * @property SMALL  A smaller version, suitable for compact layouts or situations where
 *                 space is limited.
 * @property BIG    A larger version, typically used for prominent visual elements or
 *                 featured content.
 * @property LOGO   A version specifically designed for displaying a logo or brand element.
 */
enum class PlaceHolderVariant {
    /**
     * Declaration order fixes each ordinal; inserting a constant here shifts BIG and LOGO.
     */
    SMALL,
    BIG,
    LOGO
}
