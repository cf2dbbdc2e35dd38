package com.seltafen.fitness.base

import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.core.BaseViewModel

/**
 * Base of the app's full-screen detail fragments (exercise, supplement, guided workout pages): a
 * [BaseFragment] bound to its view model.
 */
abstract class BaseFitbudFragment<VM : BaseViewModel> : BaseFragment<VM>()
