package com.seltafen.fitness.ui.home.cardView

const val PLAN_DETAILS_SHOW = "show_plan_details"

/**
 * Aspect ratios for the home cards, keyed by card type.
 */
const val ASPECT_NUTRITION_CARD_FOR_CACL_CALS = 1f
const val ASPECT_NUTRITION_CARD_FOR_EXLORE_MEALS = 1.1f
const val ASPECT_WORKOUT_CARD = 0.85f
const val ASPECT_LISS_CARD = 1.25f
const val ASPECT_HITT_CARD = 1.25f
const val ASPECT_NUTRITION_CARD = 1.33f
const val ASPECT_WATER_CARD = 3.0f
const val ASPECT_PROGRESSION_CARD = 3f
const val ASPECT_REST_CARD = 3f
const val ASPECT_REST_CARD_REDIRECTION = 1.7f
const val ASPECT_LIVE_SESSION_CARD = 2.0f
