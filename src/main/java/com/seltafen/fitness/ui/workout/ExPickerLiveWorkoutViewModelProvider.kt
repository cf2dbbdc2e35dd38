/*
 * Wraps a Koin lookup in a zero-argument function so LiveWorkoutViewModel is fetched only when
 * invoked, not at construction.
 */
package com.seltafen.fitness.ui.workout

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.jvm.internal.Lambda

/**
 * Zero-argument lambda that resolves a LiveWorkoutViewModel from the Koin scope of the given
 * callbacks when invoked.
 */
class ExPickerLiveWorkoutViewModelProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Lambda<LiveWorkoutViewModel>(0), () -> LiveWorkoutViewModel {
    /**
     * Nothing is cached here, so every call repeats the container lookup with the stored qualifier
     * and parameters.
     */
    override fun invoke(): LiveWorkoutViewModel =
        callbacks.getKoin().get(qualifier, parameters)
}
