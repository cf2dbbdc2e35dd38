/*
 * Implements a no-argument function that looks up a LiveCardioViewModel in Koin's root scope
 * whenever it is called.
 */
package com.seltafen.fitness.ui.workout

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class LiveCardioViewModelProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val function: Function0<DefinitionParameters>?
) : Function0<LiveCardioViewModel> {
    /**
     * Hands the optional qualifier and parameter supplier to Koin unchanged, always using the root
     * scope rather than any component scope.
     */
    override fun invoke(): LiveCardioViewModel = callbacks.getKoin()._scopeRegistry.rootScope.get(
        LiveCardioViewModel::class,
        qualifier,
        function
    )
}
