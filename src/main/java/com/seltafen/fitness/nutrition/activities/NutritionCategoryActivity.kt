package com.seltafen.fitness.nutrition.activities

/**
 * Request codes must stay distinct so onActivityResult can tell the results apart.
 */
const val RC_SCAN_FOOD = 57005
const val RC_FOOD_DETAILS = 57007
const val RC_ADD_FOOD_RESULT = 48813
