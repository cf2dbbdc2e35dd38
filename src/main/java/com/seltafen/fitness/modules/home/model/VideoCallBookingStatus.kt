/*
 * Lists video call booking states, each paired with its lowercase string value.
 */
package com.seltafen.fitness.modules.home.model

enum class VideoCallBookingStatus(val value: String) {
    AVAILABLE("available"),
    NOT_BOOKABLE("not_bookable")
}
