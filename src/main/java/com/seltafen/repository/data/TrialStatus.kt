/*
 * Pairs each trial status constant with its lowercase stored string.
 */
package com.seltafen.repository.data

enum class TrialStatus(val value: String) {
    TRIALING("trialing"),
}
