/*
 * Carries the new value text for a payload-only rebind of a list row.
 */
package com.seltafen.fitness.ui.genericDelegates

data class CellListDisplayPayload(val value: String)
