/*
 * Empty view model that only keeps the application and AppPreference it is given.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application

import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.prefs.AppPreference

/**
 * The same application is also passed to BaseScopeViewModel.
 */
class PreferredDayViewModel(val app: Application, val appPreference: AppPreference) :
    BaseScopeViewModel(app) {

}
