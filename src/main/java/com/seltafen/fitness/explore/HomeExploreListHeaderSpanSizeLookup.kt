package com.seltafen.fitness.explore

import androidx.recyclerview.widget.GridLayoutManager
import java.util.concurrent.atomic.AtomicReference

/**
 * With spanCount 2 and grid start 3, positions 0-2 take full rows and later ones half rows.
 */
class HomeExploreListHeaderSpanSizeLookup internal constructor(
    private val gridStartPosition: AtomicReference<Int?>,
    private val spanCount: Int
) : GridLayoutManager.SpanSizeLookup() {
  // Items before the grid start span the whole row
  override fun getSpanSize(position: Int): Int = if (position < (gridStartPosition.get() ?: 0))
      /**
       * An unset start position counts as 0, so every item is one span.
       */
      spanCount else 1
}
