package com.seltafen.fitness.explore.delegate

import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder

/**
 * What a bookmark click on a bound text-below-image item works with: the binder (for its
 * listener), the holder and the icon updater.
 */
internal class BookmarkItemBinder(
    val binder: ExploreTextBelowImageBinder,
    val holder: AdapterDelegateLayoutContainerViewHolder<Cell>,
    val setupActions: BookmarkIconUpdater
)
