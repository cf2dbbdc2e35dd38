package com.seltafen.repository.model.home

/**
 * One home-screen interstitial; id keys its play count and last play time in preferences.
 */
data class Interstitial(
    val id: String = "",
    val title: String? = null,
    val titleLocales: Map<String, String>? = null,
    val description: String? = null,
    val descriptionLocales: Map<String, String>? = null,
    val imageUrl: String? = null,
    val cta1: InterstitialCta? = null,
    val cta2: InterstitialCta? = null,
    val rules: InterstitialRules? = null
)

/**
 * A button with a label, per-locale variants of that label, and an action string. Every field is
 * optional.
 */
data class InterstitialCta(
    val label: String? = null,
    val labelLocales: Map<String, String>? = null,
    val action: String? = null
)

/**
 * times: how often it may be shown; minutes: the wait after a showing before the next one.
 */
data class InterstitialRules(
    val times: Int? = null,
    val minutes: Int? = null
)
