/*
 * Generic priority comparator for user input cells; ties give 0, so a stable sort such as
 * sortedWith keeps their original order.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import com.seltafen.fitness.ui.genericCells.UserInputCell

class UserInputCellsByPriorityComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        // Orders cells by ascending priority; throws if an element is not a UserInputCell.
        return compareValues((first as UserInputCell).priority, (second as UserInputCell).priority)
    }
}
