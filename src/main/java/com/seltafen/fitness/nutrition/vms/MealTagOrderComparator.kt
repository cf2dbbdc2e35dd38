/*
 * Sorts meal tags by order. Equal order values compare as 0, so their relative order is left to
 * the sorting routine.
 */
package com.seltafen.fitness.nutrition.vms

import com.seltafen.repository.components.MealTag

/**
 * Orders meal tags by their order value, ascending; compareValues sorts a null order first.
 */
class MealTagOrderComparator : Comparator<MealTag> {
    override fun compare(o1: MealTag, o2: MealTag): Int {
        return compareValues(o1.order, o2.order);
    }
}
