@file:JvmName("AppConfigWrapKt")

package com.seltafen.repository.components

/**
 * Section and key names used to look up values in AppConfigWrap.appConfig. Renaming one silently
 * makes its setting read as absent.
 */
const val CONFIG_VIDEO = "video"

const val CONFIG_VIDEO_JOIN_THRESHOLD = "join_threshold"
/**
 * DEFAULT_JOIN_THRESHOLD and DEFAULT_BUFFER are not used by getVideoInfo, which falls back to 0.
 */
const val DEFAULT_JOIN_THRESHOLD = 5

const val CONFIG_VIDEO_END_BUFFER = "end_buffer"
const val DEFAULT_BUFFER = 10

const val CONFIG_VIDEO_LISTENER_THRESHOLD = "listener_threshold"

const val CONFIG_TRACKER = "fitnessTracker"
const val CONFIG_TRACKER_SYNC_DAY_COUNT = "sync_day_count"
const val CONFIG_TRACKER_PERIODIC_SYNC_MINUTES = "periodic_sync_minutes"
const val CONFIG_COLORS = "colors"
const val CONFIG_STATS_COMPLIANCE_MARK = "complianceMark"
const val CONFIG_STATS_COMPLIANCE_MARK_BELOW = "below"
const val CONFIG_STATS_COMPLIANCE_MARK_COLOR = "color"
const val CONFIG_STATS_COMPLIANCE_MARK_LABEL = "label"
const val CONFIG_GRADIENT = "gradient"
const val CONFIG_SETTINGS = "settings"
const val CONFIG_PROGRESS = "progression"
const val CONFIG_PROGRESS_MEASUREMENT_CARD = "measurement_card_limit"
/**
 * These defaults are Doubles, matching how config numbers arrive, but getProgressInfo does not
 * read them.
 */
const val DEFAULT_PROGRESS_MEASUREMENT_CARD_LIMIT = 5.0
const val CONFIG_PROGRESS_EXERCISE_CARD = "exercise_card_limit"
const val DEFAULT_PROGRESS_EXERCISE_CARD_LIMIT = 5.0
