/*
 * Keeps the nutrition stats cell computed against the newest target. Each accepted target swaps
 * the observer of viewModel.nutritionLiveData on mNutritionCell for a new inner observer that
 * captures that target. The inner observer passes every successful, non-null aggregate, with the
 * captured target, to computeNutritionData. The removal must come first, because
 * MediatorLiveData.addSource throws when the same source is added again with a different observer.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.NutritionTargetWrap

/**
 * Nutrition counterpart of the workout target observer; a successful, non-null target rebinds
 * nutritionLiveData to mNutritionCell, anything else keeps the earlier binding.
 */
internal class NutritionTargetObserver(private val viewModel: StatsViewModel) : Observer<Resource<NutritionTargetWrap>> {
        override fun onChanged(t: Resource<NutritionTargetWrap>) {
            if (t.isSuccessful) {
                val targetWrap = t.data()
                if (targetWrap != null) {
                    // Re-attach the aggregate source so it is computed against the latest target
                    viewModel.mNutritionCell.removeSource(viewModel.nutritionLiveData)
                    viewModel.mNutritionCell.addSource(viewModel.nutritionLiveData, Observer { aggregateWrap ->
                        if (aggregateWrap.isSuccessful) {
                            val wrap = aggregateWrap.data()
                            if (wrap != null) {
                                viewModel.computeNutritionData(wrap, targetWrap)
                            }
                        }
                    })
                }
            }
        }
    }
