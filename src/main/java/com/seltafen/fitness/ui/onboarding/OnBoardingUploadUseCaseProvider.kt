/*
 * Defers getting the check-in image upload use case from Koin until invoke is called, so it can
 * serve as a lazy initializer for a component.
 */
package com.seltafen.fitness.ui.onboarding

import android.content.ComponentCallbacks
import com.seltafen.fitness.ui.checkin.useCases.UploadCheckInImagesUseCase
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Lazily resolves UploadCheckInImagesUseCase from the Koin root scope each time it is invoked,
 * using the qualifier and parameters it was built with.
 */
class OnBoardingUploadUseCaseProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> UploadCheckInImagesUseCase {

    /**
     * Whether repeated calls return one shared instance or new ones depends on how the root
     * definition is declared, not on this class.
     */
    override fun invoke(): UploadCheckInImagesUseCase {
        // Lookup goes to the root scope, so any scope tied to the component is never consulted.
        return callbacks.getKoin()
            ._scopeRegistry
            .rootScope
            .get<UploadCheckInImagesUseCase>(qualifier, parameters)
    }
}
