/*
 * Common abstract Wrap base shared by the activity aggregate and target wraps.
 */
package com.seltafen.repository.components

abstract class BaseAggregateWrap : Wrap
