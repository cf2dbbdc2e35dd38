/*
 * Duration units, each carrying the lowercase plural string used as its value.
 */
package com.seltafen.fitness.modules.profile.utils

enum class DurationType(val value: String) {
    WEEK("weeks"),
    MONTH("months"),
    DAYS("days")
}
