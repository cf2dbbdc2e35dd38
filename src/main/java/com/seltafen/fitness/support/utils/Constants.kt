package com.seltafen.fitness.support.utils

object Constants {
    /**
     * Operating system name sent with the app info.
     */
    const val OS_NAME = "android"
}
