/*
 * Base for check-in pager screens, which need no ViewModel.
 */
package com.seltafen.fitness.modules.checkin.view

import com.seltafen.fitness.ui.core.PlainFragment

abstract class AbstractCheckInPagerFragment : PlainFragment()
