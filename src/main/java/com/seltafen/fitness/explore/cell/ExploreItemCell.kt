/*
 * Open base holding an explore item's id, type and mutable lock, bookmark and media state.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.MediaModel

/**
 * Only exploreId and type are required; every flag starts false and media starts null.
 */
open class ExploreItemCell(var exploreId: String,
                      var type: String,
                      var subType: String? = null,
                      var isLockable: Boolean = false,
                      var isLocked: Boolean = false,
                      var isBookmarkAllowed: Boolean = false,
                      var isBookmarked: Boolean = false,
                      var media: MediaModel? = null) : Cell
