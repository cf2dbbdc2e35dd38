/*
 * As an object, this single observer instance is reused wherever it is registered; LiveData
 * ignores a repeated observe of the same instance with the same owner.
 */
package com.seltafen.fitness.nutrition.activities

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.FoodRecipeWrap

/**
 * Registered only to keep the resource LiveData active; the delivered values are deliberately
 * ignored.
 */
internal object CategoryRecipesNoOpObserver : Observer<Resource<FoodRecipeWrap>> {
    override fun onChanged(resource: Resource<FoodRecipeWrap>?) {
        // no-op
    }
}
