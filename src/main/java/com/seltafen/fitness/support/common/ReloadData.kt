package com.seltafen.fitness.support.common

/**
 * Bus event asking screens to reload their data, e.g. after the unit system changed.
 */
class ReloadData : BaseEventClass()
