/*
 * A list cell for a rest period in a workout group, with two durations, focus and timing state.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.repository.data.WOGroup

class RestCell(
    group: WOGroup,
    val duration1: Int,
    val duration2: Int,
    var lastInGroup: Boolean = true,
    var isFocused: Boolean = false,
    var startTime: Long = 0,
    var endTime: Long = 0
) : BaseExCell(woGroup = group) {

    /**
     * A mutable reference to the constructor's group, which also goes to BaseExCell.
     */
    var group: WOGroup = group
}
