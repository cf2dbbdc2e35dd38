/*
 * Cell wrapping a UserProfile, with a showCompleteProfile flag that stays false unless the caller
 * passes true.
 */
package com.seltafen.fitness.modules.profile.cell.profilequestionnairecell

import com.seltafen.fitness.modules.profile.models.UserProfile
import com.seltafen.fitness.ui.cell.Cell

class QuestionnaireHeaderItemCell(
        val userProfile : UserProfile,
        val showCompleteProfile: Boolean = false
) : Cell {

}
