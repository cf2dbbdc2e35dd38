/*
 * Extends ExploreItemCell with image display settings and optional grid layout values; every added
 * field is nullable and defaults to null.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.repository.data.ExploreGridDirection
import com.seltafen.repository.data.ExploreImageShapeType

/**
 * id and type become the parent's exploreId and type; the other parent fields keep their defaults.
 */
class ExploreImageCell(id: String, type: String, var imageUrl: String? = null,
                       var imageAspect: Float? = null,
                       var imageType: ExploreImageShapeType? = null,
                       var stroke: Boolean? = null,
                       var url: String? = null,
                       var tag: String? = null,
                       var schTag: String? = null,
                       var gridDirection: ExploreGridDirection? = null,
                       var gridColumns: Float? = null) : ExploreItemCell(id, type)
