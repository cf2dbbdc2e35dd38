/*
 * Lists the aggregate kinds, each mapped to the lowercase string key held in value.
 */
package com.seltafen.repository.data

enum class AGGREGATES(val value: String) {
    CHECK_INS("checkins"),
    WORKOUT("workout"),
    OD_WORKOUT("od_workout"),
    EXERCISE("exercise"),
    MEASUREMENTS("measurements"),
    NUTRITION("nutrition"),
    WATER("water"),
    ACTIVITY("activity");

}
