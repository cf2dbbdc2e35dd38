/*
 * Profile helpers that rely on the Application from Koin. One builds a profile image path and
 * ensures its folder exists. Two others map between stored unit-scheme values and localized
 * display strings. These two mappings are inverses for the four known schemes, and both fall back
 * to metric.
 */
package com.seltafen.fitness.modules.profile.utils

import android.app.Application
import android.os.Environment

import com.seltafen.fitness.modules.profile.enums.UnitSystemEnum.CUSTOM
import com.seltafen.fitness.modules.profile.enums.UnitSystemEnum.IMPERIAL_UK
import com.seltafen.fitness.modules.profile.enums.UnitSystemEnum.IMPERIAL_US
import com.seltafen.fitness.modules.profile.enums.UnitSystemEnum.METRIC
import com.seltafen.fitness.ui.R

import java.io.File

import org.koin.core.KoinComponent
import org.koin.core.inject

object UserProfileUtils : KoinComponent {

    /**
     * Resolved lazily from Koin on first access, so Koin must already hold an Application before
     * any method here runs.
     */
    val app: Application by inject()

    /*
    Builds the local path for a profile image, creating the image folder if needed
     */
    fun getLocalFilePath(fileName: String): String {
        val dir: String =
            app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + File.separator + "profileImage"
        val folder = File(dir)
        // Only the folder is created, so callers can write to the returned path, but the file
        // itself does not exist yet.
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val imagePath = File(folder, fileName).absolutePath
        return imagePath
    }

    /*
    Returns the display string for the selected unit scheme, metric by default
   */
    fun getDisplayTextForSelectedUnit(selectedUnitScheme: String): String {
        val displayText = when (selectedUnitScheme) {
            METRIC.value -> {
                R.string.metric
            }
            IMPERIAL_UK.value -> {
                R.string.imperial
            }
            IMPERIAL_US.value -> {
                R.string.imperial_us
            }
            CUSTOM.value -> {
                R.string.custom_unit
            }

            else -> {
                R.string.metric
            }
        }
        return app.resources.getString(displayText)
    }

    /**
     * Compares the input against the current locale's strings, so unmatched text yields the metric
     * value. If two of the strings were equal, the first branch would win.
     */
    fun getUnitForSelectedDisplayText(displayUnit: String): String {
        return when (displayUnit) {
            app.resources.getString(R.string.metric) -> METRIC.value
            app.resources.getString(R.string.imperial) -> IMPERIAL_UK.value
            app.resources.getString(R.string.imperial_us) -> IMPERIAL_US.value
            app.resources.getString(R.string.custom_unit) -> CUSTOM.value
            else -> METRIC.value
        }
    }
}
