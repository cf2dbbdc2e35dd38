/*
 * Sorts food item cells by name with String.compareTo, which is case-sensitive: "Zucchini" sorts
 * before "apple".
 */
package com.seltafen.fitness.nutrition.vms

import com.seltafen.fitness.nutrition.FoodItemCell

class FoodItemCellNameComparator : Comparator<FoodItemCell> {
    /**
     * Compares by food name; compareValues puts a null food or name before any non-null name.
     */
    override fun compare(a: FoodItemCell, b: FoodItemCell): Int {
        return compareValues(a.food?.name, b.food?.name)
    }
}
