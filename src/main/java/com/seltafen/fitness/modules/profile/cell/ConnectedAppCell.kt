/*
 * List cell for one connected fitness tracker, with a bottom-bar flag defaulting to true.
 */
package com.seltafen.fitness.modules.profile.cell

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.data.FitnessTracker

class ConnectedAppCell(val type: FitnessTracker, val bottomBar: Boolean = true) : Cell
