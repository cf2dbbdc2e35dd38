@file:JvmName("BodyFatCellInputDelegateKt")

package com.seltafen.fitness.ui.onboarding.delegate

/**
 * Firestore key of the body fat row, compared ignoring case when deciding whether to show the
 * image button.
 */
const val BODY_FAT_CONST = "Body_Fat"
