/*
 * Extension functions that turn cardio, rest and exercise cells into display strings, default
 * values for logging and spoken announcements. Exercise reps and weights are read by repetitions
 * type: fixed uses the first entry, per-set uses the entry for the 1-based currentSet, and range
 * uses the first entry or both ends. Weights go through localUnit("weight") and
 * roundToDecimalForth before formatting. Each buildSpeech joins these pieces and splits durations
 * into minutes and seconds.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.modules.workout.utils.ExerciseRepetitionsType
import com.seltafen.fitness.modules.workout.utils.ExerciseType
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.roundToDecimalForth
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.data.TAGS
import com.seltafen.repository.data.duration
import com.seltafen.repository.data.WorkoutSetType

const val FALLBACK_BG_EX_THRESHOLD = 900

fun CardioCell.title(): String {
    // A null or empty workout title falls back to a label chosen by type, and any unmatched type
    // gives "Cardio".
    return cardioWorkout?.title?.takeIf { it.isNotEmpty() } ?: when (type) {
        CardioHIITType.HIGH_INTENSITY.value -> "High Intensity"
        CardioHIITType.STEADY_STATE.value -> "Steady State"
        CardioHIITType.WARM_UP.value -> "Warm Up"
        CardioHIITType.COOL_DOWN.value -> "Cooldown"
        else -> "Cardio"
    }
}

fun RestCell.displayText(): String {
    // Both bounds positive gives a range, so 30 and 60 show "30 - 60". Otherwise the larger one is
    // shown, so 0 and 45 show "45".
    return if (duration1 > 0 && duration2 > 0) "$duration1 - $duration2" else consideredDuration().toString()
}

fun RestCell.consideredDuration(): Int {
    return maxOf(duration1, duration2)
}

fun ExerciseCell.defaultRepForLogging(): Int {
    val type = exercise.type
    return when (type) {
        ExerciseRepetitionsType.FIXED.value -> exercise.values?.getOrNull(0) ?: 10
        // currentSet is 1-based, so set 2 reads values[1]. A missing list or entry falls back to
        // 10.
        ExerciseRepetitionsType.PERSET.value -> exercise.values?.getOrNull(currentSet - 1) ?: 10
        ExerciseRepetitionsType.RANGE.value -> exercise.values?.firstOrNull() ?: 10
        else -> 10
    }
}

/**
 * The weight argument is used only when the stored weight is missing or the type is unmatched. It
 * is converted by localUnit but, unlike stored weights, not rounded.
 */
fun ExerciseCell.defaultWeightForLogging(weight: Double = 10.0): Double {
    return when (exercise.weight_type) {
        ExerciseRepetitionsType.FIXED.value -> {
            val value = exercise.weights?.getOrNull(0)
            return (value?.localUnit("weight"))?.roundToDecimalForth()
                ?: weight.localUnit("weight")
        }

        ExerciseRepetitionsType.PERSET.value -> {
            val value = exercise.weights?.getOrNull(currentSet - 1)
            return (value?.localUnit("weight"))?.roundToDecimalForth()
                ?: weight.localUnit("weight")
        }

        ExerciseRepetitionsType.RANGE.value -> {
            val value = exercise.weights?.firstOrNull()
            return (value?.localUnit("weight"))?.roundToDecimalForth()
                ?: weight.localUnit("weight")
        }

        else -> weight.localUnit("weight")
    }
}

fun ExerciseCell.primaryText(): String {
    val type = exercise.type
    return when (type) {
        ExerciseRepetitionsType.FIXED.value -> exercise.values?.getOrNull(0)?.toString() ?: "0"
        ExerciseRepetitionsType.PERSET.value -> exercise.values?.getOrNull(currentSet - 1)
            ?.toString() ?: "0"

        ExerciseRepetitionsType.RANGE.value -> {
            // Missing ends render as "0", so values [8] give "8-0".
            val start = exercise.values?.getOrNull(0) ?: "0"
            val end = exercise.values?.getOrNull(1) ?: "0"
            "$start-$end"
        }

        else -> {
            "0"
        }
    }
}

fun ExerciseCell.secondaryText(showIndex: Boolean = true): String {
    // A "none" suffix blanks the side. A null suffix falls back to the side of the wrapped
    // exercise.
    val side = if (this.exercise.suffix == "none") "" else (this.exercise.suffix ?: this.exerciseWrap?.exercise?.side)
    val sideText = TagsRepository.getTagWrap(TAGS.SIDES.value)?.valueOf(side) ?: ""
    // For a side text of "Per side": with showIndex false this gives "/ side", and with showIndex
    // true it gives "side" followed by perSideIndex, trimmed.
    if (isDuration()) {
        return if (sideText.trim()
                .isEmpty()
        ) ""
        else (sideText.lowercase()
            .replace("per", if (!showIndex) "/" else "") + " " + (if (showIndex) perSideIndex else ""))
            .trim()
    } else {
        // side can only equal "none" here when the wrapped exercise's side is "none", because a
        // "none" suffix has already become "".
        return if (side == "none") "reps"
        else if ((group.type == WorkoutSetType.AMRAP.value || group.type == WorkoutSetType.EMOM.value) && sideText.isNotEmpty()) {
            sideText
        } else {
            "reps $sideText"
        }
    }
}

fun ExerciseCell.primaryWt(): String {
    return when (exercise.weight_type) {
        ExerciseRepetitionsType.FIXED.value -> {
            val value = exercise.weights?.getOrNull(0)
            // A missing weight yields "", and buildSpeech relies on that to leave out the weight
            // phrase.
            return if (value != null) {
                value.localUnit("weight").roundToDecimalForth().format(2)
                    .toString()
            } else ""
        }

        ExerciseRepetitionsType.PERSET.value -> {
            val value = exercise.weights?.getOrNull(currentSet - 1)?.localUnit("weight")

            return if (value != null) {
                value.roundToDecimalForth().format(2).toString()
            } else ""
        }

        // Missing range ends count as 0.0 before conversion, so this branch always produces a
        // "low-high" string.
        ExerciseRepetitionsType.RANGE.value -> {
            (exercise.weights?.getOrNull(0) ?: 0.0).localUnit("weight")
                .roundToDecimalForth().format(2)
                .toString() + "-" + (exercise.weights?.getOrNull(1)
                ?: 0.0).localUnit("weight")
                .roundToDecimalForth()
                .format(2)
        }

        else -> {
            ""
        }
    }
}

fun ExerciseCell.secondaryWt(): String {
    return "weight".localUnit()
}

fun ExerciseCell.isDuration(): Boolean {
    // ref_type takes precedence. The wrapped exercise's type is consulted only when ref_type is
    // null.
    return ExerciseType.DURATION.value == (exercise.ref_type ?: this.exerciseWrap?.exercise?.type)
}

/**
 * These checks read woGroup, while the ExerciseCell helpers read group.
 */
fun BaseExCell.isAmrap(): Boolean {
    return woGroup.type == WorkoutSetType.AMRAP.value
}

fun BaseExCell.isEmom(): Boolean {
    return woGroup.type == WorkoutSetType.EMOM.value
}

/**
 * indexOf matches by equality, so a null list or an absent exercise gives false.
 */
fun ExerciseCell.isFirstExerciseInGroup(): Boolean = group.exercises?.indexOf(exercise) == 0

fun ExerciseCell.getAmrapDuration(): Int {
    return group.duration ?: 0
}

fun ExerciseCell.getEmomDuration(): Int {
    // With no per-exercise duration on the group, each EMOM slot defaults to 60.
    return group.durationPerExercise ?: 60
}

fun ExerciseCell.getDuration(): Int {
    return if (isDuration()) {
        val type = exercise.type
        when (type) {
            ExerciseRepetitionsType.FIXED.value -> exercise.values?.getOrNull(0) ?: 0

            ExerciseRepetitionsType.PERSET.value -> exercise.values?.getOrNull(currentSet - 1) ?: 0

            ExerciseRepetitionsType.RANGE.value -> {
                // Upper end of the range
                val endRange = maxOf((exercise.values?.size ?: 0) - 1, 0)
                // For values [20, 40], endRange is 1 and the result is 40. An empty or null list
                // gives index 0, getOrNull returns null, and the result is 0.
                exercise.values?.getOrNull(endRange) ?: 0
            }

            else -> {
                0
            }
        }
    } else 0
}

fun ExerciseCell.buildSpeech(): String {
    val exerciseName = exerciseWrap?.exercise?.getNameLocalized() ?: ""
    return if (isDuration()) {
        val totalDuration = getDuration()
        // For 125 seconds, minutes is 2 and seconds is 5. Zero parts are dropped but their spaces
        // remain, so 60 gives "name 1 minutes ".
        val minutes = totalDuration / 60
        val seconds = totalDuration % 60
        "${exerciseName} ${if (minutes > 0) "$minutes minutes" else ""} ${
            if (seconds > 0) "$seconds seconds" else ""
        }"
    } else {
        val primaryText = primaryText()
        val primaryWt = primaryWt()
        val updatedPrimaryText =
            if (primaryText.isNotEmpty() && primaryText.contains("-")) {
                // Range text such as "8-12" is read aloud as "8 to 12". The weight range gets the
                // same treatment below.
                primaryText.replace("-", " to ")
            } else primaryText

        val updatedPrimaryWt =
            if (primaryWt.isNotEmpty() && primaryWt.contains("-")) {
                primaryWt.replace("-", " to ")
            } else primaryWt

        "${exerciseName} ${updatedPrimaryText} ${secondaryText()} ${
            if (primaryWt.isNotEmpty()) {
                "$updatedPrimaryWt ${secondaryWt()}"
            } else ""
        }"
    }
}

/**
 * Returns -1 when the group has no exercise list or does not contain this exercise.
 */
fun ExerciseCell.indexOfExerciseInGroup(): Int = group.exercises?.indexOf(exercise) ?: -1

fun RestCell.buildSpeech(): String {
    // The larger of the two rest bounds is announced, matching what displayText shows when only
    // one bound is set.
    val totalDuration = consideredDuration()
    val minutes = totalDuration / 60
    val seconds = totalDuration % 60
    return "Rest for ${if (minutes > 0) "$minutes minutes" else ""} ${
        if (seconds > 0) "$seconds seconds" else "" 
    }"
}

fun CardioCell.buildSpeech(): String {
    val _title = title()
    // A null cardio workout makes the duration 0, so only the title is spoken.
    val totalDuration = cardioWorkout?.duration() ?: 0
    val minutes = totalDuration / 60
    val seconds = totalDuration % 60
    return "$_title ${if (minutes > 0) "$minutes minutes" else ""} ${if (seconds > 0) "$seconds seconds" else "" }"
}
