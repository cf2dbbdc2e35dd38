/*
 * Handles a click by reading the view model's current explore type key and enqueuing a data load
 * for that key, doing nothing when no type is set.
 */
package com.seltafen.fitness.explore

import android.view.View
import kotlin.jvm.internal.Lambda

internal class NoInternetReloadClick internal constructor(
    private val observer: HomeExploreNoInternetPanelHandler
) : Lambda<Unit>(1), Function1<View, Unit> {
  public override operator fun invoke(it: View) {
    val key: String = observer.fragment.viewModel.mExploreType?.key ?: return
    observer.fragment.viewModel.enqueueDataFor(key)
  }
}
