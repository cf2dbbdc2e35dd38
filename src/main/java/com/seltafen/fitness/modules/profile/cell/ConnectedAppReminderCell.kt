/*
 * List cell carrying whether the connected-app reminder is enabled.
 */
package com.seltafen.fitness.modules.profile.cell

import com.seltafen.fitness.ui.cell.Cell

class ConnectedAppReminderCell(val reminderEnabled: Boolean) : Cell
