package com.seltafen.fitness.modules.profile.models

//trainer profile header details
data class TrainerProfileHeader(
    var image: String = "",
    var imageData: String = "",
    var name: String = "",
    var title: String = "",
    var description: String = "",
)
