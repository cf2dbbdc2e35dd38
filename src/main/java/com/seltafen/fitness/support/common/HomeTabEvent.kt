/*
 * Bus event carrying an integer launcherId.
 */
package com.seltafen.fitness.support.common

class HomeTabEvent(val launcherId: Int): BaseEventClass()
