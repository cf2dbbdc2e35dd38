/*
 * Okay callback that the explore fragment passes for locked workouts; invoke only calls the empty
 * onClick.
 */
package com.seltafen.fitness.explore

import kotlin.jvm.internal.Lambda

/**
 * Click handler that does nothing when invoked; kept as a no-op callback.
 */
internal object HomeExploreLockedWorkoutOkayAction : Lambda<Unit>(0), Function0<Unit> {
  public override operator fun invoke() {
    onClick()
  }

  fun onClick() {
  }
}
