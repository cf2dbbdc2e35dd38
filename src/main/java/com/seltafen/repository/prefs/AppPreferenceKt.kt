@file:JvmName("AppPreferenceKt")

package com.seltafen.repository.prefs

/**
 * Preference key names; changing a value orphans the data already stored under the old name.
 */
const val workoutBGMusicKey = "bgMusic"
const val workoutVideoMuteKey = "videoMute"
const val workoutShowVideoKey = "showVideo"
const val workoutLogRepWeightKey = "logRepWeight"

/**
 * These keys record whether a permission was asked before, not whether it was granted.
 */
const val camera_permission = "camera_permission"
const val mic_permission = "mic_permission"
const val audioRecordingPermission = "audioRecording"
const val writeExternalStoragePermission = "writeStorage"

const val ttsEnabledKey = "ttsEnabledKey"
const val exerciseDingKey = "exerciseDingKey"

const val exclusiveLoginToken="exclusiveLoginToken"

const val selectedGroupChatKey = "selectedGroupChat"

const val tracker_sync_time = "tracker_sync_time"
