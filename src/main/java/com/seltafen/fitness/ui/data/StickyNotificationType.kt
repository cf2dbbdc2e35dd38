/*
 * Kinds of plan expiry and subscription notice, each with a string value.
 */
package com.seltafen.fitness.ui.data

enum class StickyNotificationType(val value: String) {
    PLAN_EXPIRED("plan_expired"),
    PLAN_EXPIRING("plan_expiring"),
    PLAN_SUB_EXPIRING("plan_sub_expiring"),
    PLAN_SUB_OVERDUE("plan_sub_overdue")
}
