/*
 * Supplies a VideoCallViewModel on demand as a Function0, so it can back a lazy property or be
 * called directly. Each call goes through the Koin instance reached from the ComponentCallbacks.
 */
package com.seltafen.fitness.ui.livesession

import android.content.ComponentCallbacks
import com.seltafen.fitness.ui.livesession.viewmodel.VideoCallViewModel
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves VideoCallViewModel from the Koin root scope, not an activity scope, so each invoke
 * returns whatever the root definition yields for this qualifier and parameters.
 */
class VideoCallViewModelProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: ParametersDefinition?
) : Function0<VideoCallViewModel> {
    /**
     * The qualifier and parameters given at construction are passed unchanged on every call, and a
     * null qualifier selects the unqualified definition.
     */
    override fun invoke(): VideoCallViewModel =
        callbacks.getKoin()._scopeRegistry.rootScope.get(VideoCallViewModel::class, qualifier, function)
}
