package com.seltafen.fitness.modules.profile.onboarding.viewmodel

// Bound mutable reference to the view model's trackingOnBoardingLiveData property
internal fun GettingStartedViewModelSetClientAppExperienceClosure1x1x1x1(model: GettingStartedViewModel) = model::trackingOnBoardingLiveData
