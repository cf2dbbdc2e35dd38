/*
 * Declares a view model that adds nothing beyond its base class.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import android.app.Application
import com.seltafen.fitness.ui.core.BaseScopeViewModel

class ExerciseProgressionPagerViewModel(val app: Application) : BaseScopeViewModel(app) {
}
