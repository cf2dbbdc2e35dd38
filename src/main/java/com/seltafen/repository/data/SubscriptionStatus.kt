package com.seltafen.repository.data

/**
 * Subscription states, each paired with its string form, such as "pastDue".
 */
enum class SubscriptionStatus(val value: String) {
    Active("active"),
    Cancelled("cancelled"),
    PastDue("pastDue")
}
