/*
 * View model that holds a SharedPreferences reference alongside the application but defines no
 * behaviour.
 */
package com.seltafen.fitness.modules.profile.onboarding.viewmodel

import android.app.Application
import android.content.SharedPreferences

import com.seltafen.fitness.ui.core.BaseScopeViewModel

class WalkThroughViewModel(app: Application, private val preference: SharedPreferences) :
        BaseScopeViewModel(app) {



}
