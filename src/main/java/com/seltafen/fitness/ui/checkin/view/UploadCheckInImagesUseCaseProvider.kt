/*
 * Wraps a Koin lookup of the image upload use case in a no-argument function so callers can fetch
 * it lazily. Whether a call yields a new or a shared instance depends on how the use case is
 * defined in the Koin module.
 */
package com.seltafen.fitness.ui.checkin.view

import android.content.ComponentCallbacks
import com.seltafen.fitness.ui.checkin.useCases.UploadCheckInImagesUseCase
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the check-in image upload use case from Koin each time it is invoked, using the
 * component's container, qualifier and parameters.
 */
class UploadCheckInImagesUseCaseProvider(private val callbacks: ComponentCallbacks,private val qualifier: Qualifier?,private val function: ParametersDefinition?) : () -> UploadCheckInImagesUseCase {
    override fun invoke() = callbacks.getKoin().get<UploadCheckInImagesUseCase>(qualifier, function)
}
