/*
 * Wraps a Koin shared view model lookup in a no-argument function, so the food detail view model
 * can be handed to anything that expects a () -> FoodDetailViewModel and resolved on demand.
 */
package com.seltafen.fitness.nutrition.fragments

import androidx.fragment.app.Fragment

import com.seltafen.fitness.nutrition.vms.FoodDetailViewModel

import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Uses the shared view model, so the fragment and its host activity get the same
 * FoodDetailViewModel instance; the qualifier and parameters are passed through unchanged.
 */
class FoodDetailViewModelProvider(private val fragment: Fragment, private val qualifier: Qualifier?, private val function: (() -> DefinitionParameters)?) : Function0<FoodDetailViewModel> {
    /**
     * Nothing is cached in this class; each call repeats the lookup.
     */
    override fun invoke(): FoodDetailViewModel = fragment.getSharedViewModel(FoodDetailViewModel::class, qualifier, function)
}
