/*
 * Provides one shared, stateless observer for a recipe resource; every emitted value, including
 * null, is dropped as soon as it arrives.
 */
package com.seltafen.fitness.nutrition.fragments

import androidx.lifecycle.Observer

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.FoodRecipeWrap

/**
 * Empty observer; observing keeps the LiveData active without using its values.
 */
internal object FoodDetailRecipesNoOpObserver : Observer<Resource<FoodRecipeWrap>> {
    override fun onChanged(t: Resource<FoodRecipeWrap>?) {
        // Nothing to do on change.
    }
}
