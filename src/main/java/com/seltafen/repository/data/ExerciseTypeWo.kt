/*
 * Workout segment kinds, each tied to its stored string. A segment kind can be parsed from that
 * string and resolves its display configuration. A trainer-specific override is used first when
 * present, and otherwise a built-in default.
 */
package com.seltafen.repository.data

import com.seltafen.repository.core.TrainerRepository

enum class ExerciseTypeWo(val v: String) {
    DEFAULT("default"),
    WARMUP("warmup"),
    SUPERSET("superset"),
    CIRCUIT("circuit"),
    COOLDOWN("cooldown"),
    DROPSET("dropset"),
    AMRAP("amrap"),
    TABATA("tabata"),
    EMOM("emom"),
    TRISET("triset"),
    REGULAR("regular");

    companion object {
        /**
         * Linear scan over all constants, comparing by exact string. For example, "tabata" gives
         * TABATA, while "Tabata" or an unknown value returns null.
         */
        fun from(value: String): ExerciseTypeWo? {
            for (e in ExerciseTypeWo.values()) {
                if (e.v == value) return e
            }
            return null
        }
    }

    fun segmentConfig(): SegmentConfig {
        // Uses the trainer's segTypes entry keyed by this constant's string, if any link in the
        // chain is non-null. That entry overrides the defaults below.
        TrainerRepository.getTrainer()?.trainer?.workoutConfig?.segTypes?.get(v)?.let {
            return it
        }
        // Exhaustive over all eleven constants, so adding one requires a new branch here.
        return when (this) {
            DEFAULT, REGULAR -> SegmentConfig(SegmentConfig.Prefix.ONLY_TYPE.v, SegmentConfig.Type.SET.v, false)
            WARMUP, COOLDOWN, EMOM -> SegmentConfig(SegmentConfig.Prefix.BOTH.v, SegmentConfig.Type.SET.v, true)
            SUPERSET, DROPSET, TRISET -> SegmentConfig(SegmentConfig.Prefix.ONLY_SELF.v, SegmentConfig.Type.SET.v, true)
            CIRCUIT, AMRAP, TABATA -> SegmentConfig(SegmentConfig.Prefix.BOTH.v, SegmentConfig.Type.ROUND.v, true)
        }
    }
}
