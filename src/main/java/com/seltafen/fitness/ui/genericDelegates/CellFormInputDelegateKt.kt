package com.seltafen.fitness.ui.genericDelegates

/**
 * Compared ignoring case against firestoreKey to decide whether the calculate-value button may
 * show.
 */
const val BODY_FAT_CONST = "Body_Fat"
