/*
 * Tells the delegate whether to bypass Glide caches (ADD_CHECK_IN) or not.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

enum class CheckInImageSource{
    CHECK_IN_DETAILS,ADD_CHECK_IN
}
