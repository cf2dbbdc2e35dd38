/*
 * Empty view model that adds nothing to its base class.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import android.app.Application
import com.seltafen.fitness.ui.core.BaseScopeViewModel

class ComparisonPhotoViewModel(val app: Application) : BaseScopeViewModel(app) {

}
