/*
 * Callback interface that passes its implementer a map from ProgressImageType to string values.
 */
package com.seltafen.fitness.modules.profile.onboarding.interfaces

import com.seltafen.fitness.support.common.ProgressImageType
import java.util.EnumMap

interface OnBoardingCheckinListener {
    fun onPhotoClicked(imageHashMap: EnumMap<ProgressImageType, String>)
}
