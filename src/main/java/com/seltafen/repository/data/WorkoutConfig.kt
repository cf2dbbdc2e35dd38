/*
 * Holds workout settings that are read from and written to Firestore. Each property is bound to
 * its stored field name on both the getter and the setter. When a field is absent, most properties
 * stay null, but a few start from fixed defaults: 0, false, or enum string values.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class WorkoutConfig(
    @get:PropertyName("bg_ex_thresh") @set:PropertyName("bg_ex_thresh") var exerciseThreshold: Int? = 0,
    @get:PropertyName("showThumbnailInWorkoutProgress") @set:PropertyName("showThumbnailInWorkoutProgress") var showThumbnailInWorkoutProgress: Boolean? = false,
    @get:PropertyName("amrap_threshold") @set:PropertyName("amrap_threshold") var amrapThreshold: Int? = null,
    @get:PropertyName("audio_cues") @set:PropertyName("audio_cues") var audioCues: Boolean? = null,
    @get:PropertyName("exercise_ding") @set:PropertyName("exercise_ding") var exerciseDing: Boolean? = null,
    @get:PropertyName("log_reps_weight") @set:PropertyName("log_reps_weight") var logRepsWeight: Boolean? = null,
    @get:PropertyName("mute_by_default") @set:PropertyName("mute_by_default") var muteByDefault: Boolean? = null,
    @get:PropertyName("auto_forward") @set:PropertyName("auto_forward") var autoForward: Boolean? = null,
    @get:PropertyName("utterance_muted") @set:PropertyName("utterance_muted") var utteranceMuted: Boolean? = null,
    @get:PropertyName("main_wo_btn") @set:PropertyName("main_wo_btn") var mainWoBtn: String? = WoMainButtonType.TILE.value,
    @get:PropertyName("view_more_type") @set:PropertyName("view_more_type") var viewMoreType: String? = HomeCardViewType.NO_VIEW_ALL.v,
    @get:PropertyName("seg_types") @set:PropertyName("seg_types") var segTypes: HashMap<String, SegmentConfig>? = null,
    @get:PropertyName("wearable_connect_threshold") @set:PropertyName("wearable_connect_threshold") var wearable_connect_threshold: Int? = null,
    @get:PropertyName("light_wo") @set:PropertyName("light_wo") var lightWo: Boolean? = null

) :
    Model()
