/*
 * Wraps a Week with an id and remote path and answers lookups for one day of it. Each day query
 * picks the day from days by dayIndex and treats the first meals entry as that day's assigned meal
 * plan. Category queries then match MealGroup.type against the given string. If the day, the list
 * or the entry is missing, the queries return a default: null, false, 0.0, an empty list or
 * Int.MAX_VALUE.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.Day
import com.seltafen.repository.data.MealGroup
import com.seltafen.repository.data.Meals
import com.seltafen.repository.data.Week
import com.seltafen.repository.data.Workout
import org.json.JSONObject

class WeekWrap(
    private val _id: String,
    private val _path: String, val week: Week
) : Wrap {

    override val remotePath: String get() {
        return _path
    }

    override val id: String get() {
        return _id
    }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return week
    }

    /**
     * True only when the day exists and its meals list has a non-null first element; later entries
     * are never checked.
     */
    fun isPlanAssigned(dayIndex: Int): Boolean {
        return week.days?.getOrNull(dayIndex)?.meals?.getOrNull(0) != null
    }

    /**
     * Uses the first group whose type matches; a matching group must have non-null calories. If
     * there is no day, no meal or no match, it returns 0.0.
     */
    fun getCaloriesByCategory(category: String, dayIndex: Int): Double {
        return week.days?.getOrNull(dayIndex)?.meals?.getOrNull(0)?.groups?.firstOrNull { it.type == category }?.let { it.calories!! }
            ?: 0.0
    }

    fun hasCategoryInAssignedMeal(category: String, dayIndex: Int): Boolean {
        return week.days?.getOrNull(dayIndex)?.meals?.getOrNull(0)?.groups?.any { it.type == category }
            ?: false
    }

    /**
     * Index of the first matching group, e.g. types [breakfast, lunch] with "lunch" gives 1; a
     * missing category gives Int.MAX_VALUE, which is larger than any found index.
     */
    fun getOrderForCategory(category: String, dayIndex: Int): Int {
        week.days?.getOrNull(dayIndex)?.meals?.getOrNull(0)?.groups?.forEachIndexed { index, mealGroup ->
            if (mealGroup.type == category) {
                // A non-local return: it leaves getOrderForCategory itself, not just the lambda.
                return index
            }
        }
        return Int.MAX_VALUE
    }

    fun mealGroups(dayIndex: Int): List<MealGroup> {
        // A fresh empty list stands in for any missing level, so callers can iterate without null
        // checks.
        return week.days?.getOrNull(dayIndex)?.meals?.getOrNull(0)?.groups ?: ArrayList()
    }

    fun getFoodItemsByCategory(category: String, dayIndex: Int): MealGroup? {
        return week.days?.getOrNull(dayIndex)?.meals?.getOrNull(0)?.groups?.firstOrNull { it.type == category }
    }

    fun getSupplements(dayIndex: Int): Meals? {
        return week.days?.getOrNull(dayIndex)?.supplements?.getOrNull(0)
    }

    fun getMeals(dayIndex: Int): Meals? {
        return week.days?.getOrNull(dayIndex)?.meals?.getOrNull(0)
    }

    /**
     * Unlike meals and supplements, any workout position can be read here, not just the first.
     */
    fun getWorkout(dayIndex: Int, workoutIndex: Int): Workout? {
        return week.days?.getOrNull(dayIndex)?.workout?.getOrNull(workoutIndex)
    }

    fun getDay(dayIndex: Int): Day? {
        return week.days?.getOrNull(dayIndex)
    }
}
