/*
 * Social entry pairing a link and a name, both nullable and without defaults.
 */
package com.seltafen.fitness.modules.profile.models

data class TrainerProfileSocialItem(
    var link: String?,
    var name: String?,
)
