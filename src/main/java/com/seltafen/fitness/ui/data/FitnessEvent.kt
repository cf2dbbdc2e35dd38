/*
 * Event object that carries the fitness tracker it is about.
 */
package com.seltafen.fitness.ui.data

import com.seltafen.fitness.support.common.BaseEventClass

class FitnessEvent(val tracker: FitnessTracker) : BaseEventClass()
