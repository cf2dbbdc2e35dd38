/*
 * Two stats range types, each with a short and a long display label.
 */
package com.seltafen.fitness.modules.progress.viewmodel

enum class StatsRangeType(val displayValue: String, val displayTabValue: String) {
    STATS_WEEKLY(
        "W",
        "Weekly"
    ),
    STATS_MONTHLY("Month", "Monthly")
}
