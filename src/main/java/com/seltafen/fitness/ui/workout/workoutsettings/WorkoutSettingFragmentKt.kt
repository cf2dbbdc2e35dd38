package com.seltafen.fitness.ui.workout.workoutsettings

/**
 * Intent actions sent to the parent listener; the boolean extras are "videoMute" and "showVideo".
 */
const val ACTION_SWITCH_MUTE_VIDEO: String = "action_switch_mute_video"

const val ACTION_SWITCH_SHOW_VIDEO: String = "action_switch_show_video"
