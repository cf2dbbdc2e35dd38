package com.seltafen.fitness.utils

import com.seltafen.repository.data.ExploreDataItemItems
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.ExploreFood
import com.seltafen.repository.data.Food
import com.seltafen.repository.model.explorehome.ExploreRecipe

/**
 * ExploreRecipe maps to an ExploreFood with no ingredients, so callers that need ingredients must
 * load them separately. A null serving becomes an empty string.
 */
fun ExploreRecipe.toExploreFood(): Food {
    return with(ExploreFood()) {
        id = _id
        ref_name = this@toExploreFood.ref_name
        dtype = this@toExploreFood.dtype
        displayName = this@toExploreFood.title
        ingredients = emptyList()
        macro = this@toExploreFood.macros
        serving = this@toExploreFood.serving ?: ""
        thumbnail = this@toExploreFood.thumbnail
        this
    }
}

/**
 * Unlike the recipe overload, ref_name is never set here, so it keeps whatever ExploreFood
 * defaults to.
 */
fun ExploreDataItemItems.toExploreFood(): Food {
    return with(ExploreFood()) {
        id = this@toExploreFood.id
        dtype = this@toExploreFood.dtype
        displayName = this@toExploreFood.title
        ingredients = emptyList()
        macro = this@toExploreFood.macros
        serving = this@toExploreFood.serving ?: ""
        thumbnail = this@toExploreFood.thumbnail
        this
    }
}

/**
 * Only resources, workouts and food recipes count as lockable; any other type string, including an
 * empty one, returns false.
 */
fun isLockableType(type: String): Boolean {
    return type == ExploreEntryType.RESOURCES.value || type == ExploreEntryType.WORKOUTS.value || type == ExploreEntryType.FOOD_RECIPES.value
}
