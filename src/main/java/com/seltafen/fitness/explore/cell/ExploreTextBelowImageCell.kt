/*
 * Carries the settings for one explore item: image, text, colours, stroke, link, tags and grid
 * layout. Every field is a mutable nullable property that defaults to null, so a caller sets only
 * what it has.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.repository.data.ExploreGridDirection
import com.seltafen.repository.data.ExploreImageShapeType

/**
 * id and type go straight to ExploreItemCell. Every other value stays on this instance.
 */
class ExploreTextBelowImageCell(
        id: String,
        type: String,
        var imageUrl: String? = null,
        var altColor: String? = null,
        var imageAspect: Float? = null,
        var imageType: ExploreImageShapeType? = null,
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
        var gridColumns: Float? = null) : ExploreItemCell(id, type)
