/*
 * Observes the activity target and, when one arrives, wires the view model's aggregate activity
 * stream into mActivityCell so each aggregate is computed with that target.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.ActivityTargetWrap

/**
 * Activity counterpart; each successful, non-null target rebinds activityLiveData to
 * mActivityCell, otherwise the existing binding stays.
 */
internal class ActivityTargetObserver(private val viewModel: StatsViewModel) : Observer<Resource<ActivityTargetWrap>> {

        override fun onChanged(t: Resource<ActivityTargetWrap>) {
            if (t.isSuccessful) {
                val targetWrap = t.data()
                if (targetWrap != null) {
                    // Re-attach the aggregate source so it is computed against the latest target
                    viewModel.mActivityCell.removeSource(viewModel.activityLiveData)
                    // MediatorLiveData.addSource throws if the same source is already added with a
                    // different observer, so the old observer is removed first; the new one
                    // captures this targetWrap.
                    viewModel.mActivityCell.addSource(viewModel.activityLiveData, Observer { aggregateWrap ->
                        if (aggregateWrap.isSuccessful) {
                            val wrap = aggregateWrap.data()
                            if (wrap != null) {
                                // Failed or empty aggregates are ignored, leaving mActivityCell
                                // unchanged.
                                viewModel.computeActivityData(wrap, targetWrap)
                            }
                        }
                    })
                }
            }
        }
    }
