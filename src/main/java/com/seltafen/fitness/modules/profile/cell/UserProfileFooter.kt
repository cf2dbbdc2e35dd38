/*
 * List cell that wraps a single ProfileFooter model.
 */
package com.seltafen.fitness.modules.profile.cell

import com.seltafen.fitness.modules.profile.models.ProfileFooter
import com.seltafen.fitness.ui.cell.Cell

class UserProfileFooter(val footer: ProfileFooter) : Cell
