/*
 * Reads typed settings out of a raw two-level config map. The outer key names a section such as
 * video, fitnessTracker, colors, gradient or complianceMark, and the inner map holds that
 * section's values. Each getter looks up its section and key on every call and casts with as?. It
 * then either falls back to a fixed default or returns null, so a missing section does not throw.
 * Numbers are expected as Double and are truncated to Int. The top-level constants at the end
 * supply the section and key names that the getters use.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.config.AppConfigVideo
import com.seltafen.repository.data.config.FitnessTrackerConfig
import com.seltafen.repository.data.config.GradientColor
import com.seltafen.repository.data.config.ProgressConfig
import com.seltafen.repository.data.config.StatsComplianceMarkConfig
import org.json.JSONObject

/**
 * appConfig is a var and the getters keep no cache, so assigning a new map changes what every
 * later call returns.
 */
class AppConfigWrap(
    private val _id: String,
    private val _path: String,
    var appConfig: HashMap<String, HashMap<String, Any>>
) :
    ConfigWrap() {

    override val id: String get() {
        return _id
    }

    override val remotePath: String get() {
        return _path
    }

    override fun toJSON(): JSONObject {
        TODO()
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO()
    }

    override fun toDataObject(): Any {
        return appConfig
    }

    /**
     * A missing or non-Double value becomes 0 here rather than DEFAULT_BUFFER or
     * DEFAULT_JOIN_THRESHOLD. The end_buffer key fills end_buffer. A value of 4.9 becomes
     * 4, because toInt truncates.
     */
    fun getVideoInfo(): AppConfigVideo {
        return AppConfigVideo(
            end_buffer = appConfig[CONFIG_VIDEO]?.get(CONFIG_VIDEO_END_BUFFER)?.let {
                (it as? Double)?.toInt()
            } ?: 0,
            join_threshold = appConfig[CONFIG_VIDEO]?.get(CONFIG_VIDEO_JOIN_THRESHOLD)
                ?.let {
                    (it as? Double)?.toInt()
                } ?: 0,
            listener_threshold = appConfig[CONFIG_VIDEO]?.get(
                CONFIG_VIDEO_LISTENER_THRESHOLD
            )
                ?.let { (it as? Double)?.toInt() } ?: 0
        )
    }

    fun getFitnessTrackerInfo(): FitnessTrackerConfig {
        // Falls back to 7 days and 60 minutes when the section or key is missing or the value is
        // not a Double. A stored 14.0 gives 14, while a stored Int 14 fails the Double cast and
        // gives 7.
        return FitnessTrackerConfig(
            sync_day_count = appConfig[CONFIG_TRACKER]?.get(
                CONFIG_TRACKER_SYNC_DAY_COUNT
            )
                ?.let { (it as? Double)?.toInt() } ?: 7,
            periodic_sync_minutes = appConfig[CONFIG_TRACKER]?.get(
                CONFIG_TRACKER_PERIODIC_SYNC_MINUTES
            )?.let {
                (it as? Double)?.toInt()
            } ?: 60
        )
    }

    fun getProgressInfo(): ProgressConfig {
        // Unlike the getters above, this applies no fallback: either limit stays null when it is
        // absent or not a Double, and the caller chooses a value.
        return ProgressConfig(
            measurement_card_limit = appConfig[CONFIG_PROGRESS]?.get(
                CONFIG_PROGRESS_MEASUREMENT_CARD
            )?.let { (it as? Double)?.toInt() },
            exercise_card_limit = appConfig[CONFIG_PROGRESS]?.get(
                CONFIG_PROGRESS_EXERCISE_CARD
            )?.let { (it as? Double)?.toInt() }
        )
    }

    fun getStatsComplianceMarkInfo(complianceType: String): List<StatsComplianceMarkConfig> {
        val statsCompliance = ArrayList<StatsComplianceMarkConfig>()
        try {
            // complianceType picks one list inside the complianceMark section. If that entry is
            // missing or is not a List, the loop never runs and an empty list comes back.
            val complianceMa = appConfig[CONFIG_STATS_COMPLIANCE_MARK]?.get(complianceType) as? List<*>
            complianceMa?.forEach {
                val complianceMap = it as? Map<String, Any?>
                // Entries without a Double below are dropped, and color or label default to an
                // empty string. For [{below: 50.0, color: red}, {label: high}] the result is one
                // mark with below 50, color red and an empty label.
                val below = complianceMap?.get(CONFIG_STATS_COMPLIANCE_MARK_BELOW) as? Double?
                below?.let { below ->
                    statsCompliance.add(
                        StatsComplianceMarkConfig(
                            below = below.toInt(),
                            color = complianceMap[CONFIG_STATS_COMPLIANCE_MARK_COLOR] as? String
                                ?: "",
                            label = complianceMap[CONFIG_STATS_COMPLIANCE_MARK_LABEL] as? String
                                ?: ""
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // malformed entries are skipped; whatever was collected so far is returned
        }
        return statsCompliance
    }

    /**
     * Each colour getter reads one fixed key from the colors section. It returns null when the
     * section or key is missing or when the value is not a String.
     */
    fun getBestValueColor(): String? {
        return appConfig[CONFIG_COLORS]?.get("best_value") as? String
    }

    fun getHomeTintColor(): String? {
        return appConfig[CONFIG_COLORS]?.get("pp_home_tint") as? String
    }

    fun getBgAccent(): String? {
        return appConfig[CONFIG_COLORS]?.get("bg_accent") as? String
    }

    fun getAffirmAccent(): String? {
        return appConfig[CONFIG_COLORS]?.get("affirm_accent") as? String
    }

    fun getPillBtnAccent(): String? {
        return appConfig[CONFIG_COLORS]?.get("pill_btn_accent") as? String
    }

    fun getStrikeThroughColor(): String? {
        return appConfig[CONFIG_COLORS]?.get("strike_through") as? String
    }

    fun getHealthKitColor(): String? {
        return appConfig[CONFIG_COLORS]?.get("healthKit") as? String
    }

    fun getMealColor(): String? {
        return appConfig[CONFIG_COLORS]?.get("ml") as? String
    }

    fun getWorkoutColor(): String? {
        return appConfig[CONFIG_COLORS]?.get("wo") as? String
    }

    fun getWaterColor(): String? {
        return appConfig[CONFIG_COLORS]?.get("water") as? String
    }

    fun getMeasurementColor(): String? {
        return appConfig[CONFIG_COLORS]?.get("measurement") as? String
    }

    fun getAccentColor(): String? {
        return appConfig[CONFIG_COLORS]?.get("accent") as? String
    }


    fun getGradientColor(key: String): GradientColor? {
        // key selects one gradient map; a missing or non-Map entry yields null.
        val gradientData = appConfig[CONFIG_GRADIENT]?.get(key) as? Map<String, Any?>
        return gradientData?.let {
            GradientColor(
                it["endColor"] as String?,
                it["startColor"] as String?
            )
        }
    }

}

/**
 * Section names are outer keys of appConfig, and the CONFIG names after each one are inner keys
 * within that section.
 */
const val CONFIG_VIDEO = "video"

const val CONFIG_VIDEO_JOIN_THRESHOLD = "join_threshold"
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
const val DEFAULT_PROGRESS_MEASUREMENT_CARD_LIMIT = 5.0
const val CONFIG_PROGRESS_EXERCISE_CARD = "exercise_card_limit"
const val DEFAULT_PROGRESS_EXERCISE_CARD_LIMIT = 5.0
