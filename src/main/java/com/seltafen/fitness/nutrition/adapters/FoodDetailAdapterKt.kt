@file:JvmName("FoodDetailAdapterKt")

package com.seltafen.fitness.nutrition.adapters

/**
 * View type id for the media row; it must stay different from every other view type in the same
 * adapter.
 */
const val MEDIA_VIEW_TYPE = 1
