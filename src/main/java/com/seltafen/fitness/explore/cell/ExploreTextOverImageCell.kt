/*
 * Holds the same kind of explore item settings as ExploreTextBelowImageCell, all nullable, mutable
 * and null by default.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.repository.data.ExploreGridDirection
import com.seltafen.repository.data.ExploreImageShapeType

/**
 * Unlike ExploreTextBelowImageCell, this adds showOverlay and has no altColor. id and type pass
 * through to ExploreItemCell.
 */
class ExploreTextOverImageCell(
    id: String,
    type: String,
    var imageUrl: String? = null,
    var imageAspect: Float? = null,
    var imageType: ExploreImageShapeType? = null,
    var showOverlay: Boolean? = null,
    var textTitle: String? = null,
    var textSubTitle: String? = null,
    var textAlignment: String? = null,
    var textTitleColor: String? = null,
    var textSubTitleColor: String? = null,
    var stroke: Boolean? = null,
    var url: String? = null,
    var tag: String? = null,
    var schTag: String? = null,
    var gridDirection: ExploreGridDirection? = null,
    var gridColumns: Float? = null
) : ExploreItemCell(id, type)
