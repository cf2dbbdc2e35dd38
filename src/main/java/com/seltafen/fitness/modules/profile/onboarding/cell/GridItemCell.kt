/*
 * Wraps an OnBoardingResponse.Items as a Cell.
 */
package com.seltafen.fitness.modules.profile.onboarding.cell

import com.seltafen.fitness.modules.profile.onboarding.model.OnBoardingResponse
import com.seltafen.fitness.ui.cell.Cell

/**
 * This is not a data class, so instances compare by identity.
 */
class GridItemCell(val items: OnBoardingResponse.Items) : Cell
