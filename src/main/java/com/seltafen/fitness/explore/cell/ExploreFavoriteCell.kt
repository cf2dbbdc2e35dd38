/*
 * Adds title, subtitle and image URL to an item cell; id becomes its exploreId.
 */
package com.seltafen.fitness.explore.cell

class ExploreFavoriteCell(id: String, type: String, var title: String? = null,
                          var subTitle: String? = null,
                          var imageUrl: String? = null) : ExploreItemCell(id, type)
