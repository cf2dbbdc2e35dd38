/*
 * Bundles one NutritionCategoryActivity with the name and JVM getter signature of its
 * categoryPagerAdapter property, so the property can be passed around as a bound, mutable
 * KProperty0 whose get and set need no receiver argument. The receiver is fixed at construction
 * and cast back to the activity on each access.
 */
package com.seltafen.fitness.nutrition.activities

import com.seltafen.fitness.nutrition.adapters.CategoryPagerAdapter
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Property reference that reads/writes [NutritionCategoryActivity.categoryPagerAdapter].
 */
internal class CategoryPagerAdapterPropertyReference(activity: NutritionCategoryActivity) :
    MutablePropertyReference0Impl(
        activity,
        NutritionCategoryActivity::class.java,
        "categoryPagerAdapter",
        "getCategoryPagerAdapter()Lcom/seltafen/fitness/nutrition/adapters/CategoryPagerAdapter;",
        0
    ) {
    /**
     * Reads and writes go to the receiver activity's categoryPagerAdapter; set fails with a cast
     * error for null or any non-adapter value.
     */
    override fun get(): Any? = (receiver as NutritionCategoryActivity).categoryPagerAdapter
    override fun set(value: Any?) {
        (receiver as NutritionCategoryActivity).categoryPagerAdapter = value as CategoryPagerAdapter
    }
}
