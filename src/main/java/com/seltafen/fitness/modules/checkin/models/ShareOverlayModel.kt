/*
 * Describes one share overlay option; isSelected is its only mutable field.
 */
package com.seltafen.fitness.modules.checkin.models

data class ShareOverlayModel(
    val displayText: String?,
    val firestoreKey: String?,
    var isSelected: Boolean = false,
    val isEnabled: Boolean = true,
    val date: String
)
