/*
 * Subscription lengths, each paired with its text value, such as "6 week".
 */
package com.seltafen.repository.data

enum class SubscriptionDurationType(val value: String) {
    WEEK("week"),
    WEEK_6("6 week"),
    MONTH("month"),
    MONTH_2("2 month"),
    MONTH_6("6 month"),
    QUARTER("quarter"),
    YEAR("year")
}
