package com.seltafen.fitness.modules.profile.cell.usersettings

import com.seltafen.fitness.ui.cell.Cell

/**
 * Settings row showing a setting's name (key) and its current value.
 */
data class SettingUnitSystemCell(
    val key: String,
    val value: String
) : Cell
