/*
 * BMI helpers: one reads BMI bands from ConfigUtils, and one computes weight over height squared.
 */
package com.seltafen.fitness.modules.profile.utils

import com.seltafen.repository.data.config.BMIInfo
import com.seltafen.repository.util.ConfigUtils

object BMIUtils {

    fun getBMIConfigList():List<BMIInfo>?{
        return ConfigUtils.getBMIConfigList()
    }

    /**
     * Returns 0.0 if either input is zero. For example, 81 and 1.8 give 25.0.
     */
    fun calculateBMI(height: Double, weight: Float): Double {
        return if (height == 0.0 || weight == 0f) {
            0.0
        } else {
            weight / (height* height)
        }
    }
}
