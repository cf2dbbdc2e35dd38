/*
 * List of interstitials; null when the answer carries no list.
 */
package com.seltafen.repository.model.home

data class InterstitialResponse(
    val interstitials: List<Interstitial>? = null
)
