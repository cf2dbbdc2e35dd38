package com.seltafen.repository.data

/**
 * Pairs each mode's stored value with a readable label for display.
 */
enum class PackPaymentMode(val value: String, val displayValue: String) {
    ONE_TIME("one_time", "One Time"),
    SUBSCRIPTION("subscription", "Subscription")
}
