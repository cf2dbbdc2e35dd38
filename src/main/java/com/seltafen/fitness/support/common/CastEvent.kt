/*
 * Bus event carrying one string payload named event.
 */
package com.seltafen.fitness.support.common

class CastEvent(val event: String) : BaseEventClass()
