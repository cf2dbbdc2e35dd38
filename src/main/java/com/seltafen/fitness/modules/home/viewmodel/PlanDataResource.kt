/*
 * Pairs a plan, which may be null, with its calendar dot states.
 */
package com.seltafen.fitness.modules.home.viewmodel

import com.seltafen.repository.data.Plan

data class PlanDataResource(val plan: Plan?, val dotList: List<Int>)
