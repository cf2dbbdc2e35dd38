/*
 * Open supertype that FitnessEventBus requires for every posted event.
 */
package com.seltafen.fitness.support.common

open class BaseEventClass
