package com.seltafen.fitness.nutrition.fragments

/**
 * Request code that marks the edit-meal activity result.
 */
const val RC_EDIT_FOOD = 1289
