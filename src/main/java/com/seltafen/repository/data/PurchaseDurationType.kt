/*
 * Turns a stored duration string into a unit, and gives each unit its length in days.
 */
package com.seltafen.repository.data

enum class PurchaseDurationType(val durationType: String) {
    DAYS("days"),
    WEEKS("weeks"),
    MONTHS("months"),
    QUARTERS("quarters"),
    YEARS("years");

    companion object {
        fun find(s: String): PurchaseDurationType {
            for (purchaseDurationType in values()) {
                if (purchaseDurationType.durationType == s) return purchaseDurationType
            }
            // Any string that does not match, including one that differs only in case, falls back
            // to WEEKS.
            return WEEKS
        }
    }

    fun factor(): Double {
        return when (this) {
            DAYS -> 1.0

            WEEKS -> 7.0

            // These are fixed lengths in days, so 2 YEARS is 2 × 365.0 = 730.0 days.
            MONTHS -> 30.0

            QUARTERS -> 90.0

            YEARS -> 365.0
        }
    }
}
