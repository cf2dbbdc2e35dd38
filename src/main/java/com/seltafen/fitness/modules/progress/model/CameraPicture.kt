/*
 * Three picture poses, front, side and back, carrying integer values 0 to 2.
 */
package com.seltafen.fitness.modules.progress.model

enum class CameraPicture(val value: Int) {

    FRONT_PIC(0),
    SIDE_PIC(1),
    BACK_PIC(2)
}
