/*
 * Footer with left and right text-and-link pairs, each nullable and defaulting to null.
 */
package com.seltafen.fitness.modules.profile.models

data class ProfileFooter(
    var leftText: String? = null,
    var leftLink: String? = null,
    var rightText: String? = null,
    var rightLink: String? = null,
)
