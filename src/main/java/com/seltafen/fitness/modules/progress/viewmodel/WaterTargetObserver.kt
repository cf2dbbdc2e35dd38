/*
 * Pairs water aggregates with the latest water target. Each accepted target drops the old binding
 * of viewModel.waterLiveData on mWaterCell and adds an inner observer holding that target, which
 * sends every successful, non-null aggregate to computeWaterData.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.WaterTargetWrap

/**
 * Water counterpart; each successful, non-null target replaces the waterLiveData binding on
 * mWaterCell, while loading or failed results leave it unchanged.
 */
internal class WaterTargetObserver(private val viewModel: StatsViewModel) : Observer<Resource<WaterTargetWrap>> {
        override fun onChanged(t: Resource<WaterTargetWrap>) {
            if (t.isSuccessful) {
                val targetWrap = t.data()
                if (targetWrap != null) {
                    // Re-attach the aggregate source so it is computed against the latest target
                    viewModel.mWaterCell.removeSource(viewModel.waterLiveData)
                    // If mWaterCell is active and waterLiveData already holds a value, addSource
                    // delivers that value at once, so a new target recomputes without waiting for
                    // fresh water data.
                    viewModel.mWaterCell.addSource(viewModel.waterLiveData, Observer { aggregateWrap ->
                        if (aggregateWrap.isSuccessful) {
                            val wrap = aggregateWrap.data()
                            if (wrap != null) {
                                viewModel.computeWaterData(wrap, targetWrap)
                            }
                        }
                    })
                }
            }
        }
    }
