/*
 * View model for the live-session screen; it adds nothing to its base.
 */
package com.seltafen.fitness.modules.home.viewmodel

import android.app.Application

import com.seltafen.fitness.ui.core.BaseScopeViewModel

class LiveSessionActivityViewModel(val app: Application) : BaseScopeViewModel(app) {

}
