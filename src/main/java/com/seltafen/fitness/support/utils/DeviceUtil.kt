/*
 * Chooses size keys for the screen width, with the largest allowed key first, and caches the
 * choice after the first call, so later width changes are not seen. The Application comes from
 * Koin, which must be started before the first call.
 */
package com.seltafen.fitness.support.utils

import android.app.Application
import com.seltafen.fitness.support.extension.getScreenWidth
import org.koin.core.KoinComponent
import org.koin.core.inject

object DeviceUtil : KoinComponent {
    private val application: Application by inject()

    private const val SM = "sm"
    private const val MD = "md"
    private const val LG = "lg"

    private var idealSizeOpts: Array<String>? = null
    private val SM_Opts = arrayOf(SM)
    private val MD_Opts = arrayOf(MD, SM)
    private val LG_Opts = arrayOf(LG, MD, SM)

    fun idealSizeOpts(): Array<String>? {
        if (idealSizeOpts == null) {
            val deviceWidth = getDeviceWidthDensity()
            // Example: a screen width of 1440 at density 2.0 gives 720, so md and then sm.
            idealSizeOpts = if (deviceWidth >= 960) {
                LG_Opts
            } else if (deviceWidth >= 720) {
                MD_Opts
            } else {
                SM_Opts
            }
        }
        return idealSizeOpts
    }

    fun getDeviceDensity(): Float {
        return application.resources.displayMetrics.density
    }

    fun getDeviceWidthDensity(): Float {
        return getScreenWidth() / getDeviceDensity()
    }
}
