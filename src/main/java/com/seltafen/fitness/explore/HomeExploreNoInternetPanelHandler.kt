/*
 * Reacts to the explore page's load states for HomeExploreFragment, which creates one handler per
 * emission and invokes it right away.
 */
package com.seltafen.fitness.explore

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.seltafen.fitness.R
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.repository.model.explorehome.ExploreHomeResponse
import kotlin.jvm.internal.Lambda

/**
 * Shows the no-internet panel on failure and wires its reload button back to the view model.
 */
internal class HomeExploreNoInternetPanelHandler internal constructor(
    internal val fragment: HomeExploreFragment
) : Lambda<Unit>(1), Function1<DataState<ExploreHomeResponse>, Unit> {
  public override operator fun invoke(it: DataState<ExploreHomeResponse>) {
    // Non-failure states leave the panel untouched, so it is never hidden here.
    if (it is DataState.Failure) {
      // The view must exist when this runs; a null view throws here.
      Visibility(true, fragment.view!!.findViewById<View>(R.id.includeNoInternet))
      // The reload listener is set again on each failure; NoInternetReloadClick is given this
      // handler, and through its fragment field it reaches the fragment.
      fragment.view!!.findViewById<View>(R.id.includeNoInternet).findViewById<AppCompatButton>(R.id.btnReload).setSafeOnClickListener(NoInternetReloadClick(this))
    }
  }
}
