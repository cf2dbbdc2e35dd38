/*
 * Payload for partial rebinds that only toggles a cell's loading spinner.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

data class CheckInLoadingData(var isLoading: Boolean)
