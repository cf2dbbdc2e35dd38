package com.seltafen.repository.data

/**
 * Enumerates five booking states, declared from cancellable through started to completed.
 */
enum class LocalBookingState {
    CANCELLABLE, NON_CANCELLABLE, STARTING, STARTED, COMPLETED
}
