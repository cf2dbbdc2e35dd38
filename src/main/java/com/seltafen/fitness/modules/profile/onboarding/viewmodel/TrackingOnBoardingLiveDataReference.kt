package com.seltafen.fitness.modules.profile.onboarding.viewmodel

// Bound mutable reference to the view model's trackingOnBoardingLiveData property
internal fun trackingOnBoardingLiveDataReference(model: GettingStartedViewModel) = model::trackingOnBoardingLiveData
