/*
 * Lists workout set styles, each paired with a lowercase string form.
 */
package com.seltafen.repository.data

enum class WorkoutSetType(val value: String) {
    DEFAULT("default"),
    WARMUP("warmup"),
    SUPERSET("superset"),
    DROPSET("dropset"),
    COOLDOWN("cooldown"),
    CIRCUIT("circuit"),
    AMRAP("amrap"),
    EMOM("emom")
}
