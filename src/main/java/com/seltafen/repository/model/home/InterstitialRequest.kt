/*
 * Body asking for the interstitials of the company cid.
 */
package com.seltafen.repository.model.home

data class InterstitialRequest(
    val cid: String
)
