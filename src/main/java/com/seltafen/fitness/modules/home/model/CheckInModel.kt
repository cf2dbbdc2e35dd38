/*
 * Title and subtitle for a check-in entry, both nullable but defaulting to empty strings.
 */
package com.seltafen.fitness.modules.home.model

data class CheckInModel(val title: String?="", val subTitle: String?="" )
