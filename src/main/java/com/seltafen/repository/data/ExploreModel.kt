/*
 * Extension functions that turn loosely typed explore config, meaning tab-type strings and
 * ExploreDataItem fields, into typed enums, flags and numbers, each with a default. Tab strings
 * map to the matching ExploreTabType flags. Item fields are matched case-insensitively against
 * enum names. Per-device values follow the order from DeviceUtil.idealSizeOpts.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.utils.DeviceUtil
import java.util.Locale

/**
 * Matching on value is exact, so an unknown string or one in a different case gives false.
 */
fun String.shouldParseExploreType(): Boolean {
    return when (this) {
        ExploreTabType.NUTRITION.value -> ExploreTabType.NUTRITION.localEnable
        ExploreTabType.WORKOUT.value -> ExploreTabType.WORKOUT.localEnable
        ExploreTabType.RESOURCES.value -> ExploreTabType.RESOURCES.localEnable
        else -> false
    }
}

fun String.shouldBookmarkExploreType(): Boolean {
    return when (this) {
        ExploreTabType.NUTRITION.value -> ExploreTabType.NUTRITION.localBookmarkEnabled
        ExploreTabType.WORKOUT.value -> ExploreTabType.WORKOUT.localBookmarkEnabled
        ExploreTabType.RESOURCES.value -> ExploreTabType.RESOURCES.localBookmarkEnabled
        else -> false
    }
}

/**
 * Only nutrition and workout can be searched, whatever the resources flags say.
 */
fun String.shouldSearchExploreType(): Boolean {
    return when (this) {
        ExploreTabType.NUTRITION.value -> true
        ExploreTabType.WORKOUT.value -> true
        else -> false
    }
}

fun ExploreDataItem.getDirectionType(): ExploreGridDirection {
    // Any value other than vertical, in any case, gives HORIZONTAL.
    return if (this.direction.equals(ExploreGridDirection.VERTICAL.name, true)) {
        ExploreGridDirection.VERTICAL
    } else
        ExploreGridDirection.HORIZONTAL
}

fun ExploreDataItem.getItemKind(): ExploreCarousalItemKind {
    // Locale.ROOT keeps lowercasing independent of the device language. A null or unmatched kind
    // gives WITH_SPACE.
    return when (this.kind?.toLowerCase(Locale.ROOT)) {
        ExploreCarousalItemKind.EDGE_TO_EDGE.name.toLowerCase(Locale.ROOT) -> ExploreCarousalItemKind.EDGE_TO_EDGE
        ExploreCarousalItemKind.WITH_PEEK.name.toLowerCase(Locale.ROOT) -> ExploreCarousalItemKind.WITH_PEEK
        ExploreCarousalItemKind.WITH_SPACE.name.toLowerCase(Locale.ROOT) -> ExploreCarousalItemKind.WITH_SPACE
        else -> ExploreCarousalItemKind.WITH_SPACE
    }
}

// The first device size option present in the config decides the value.
fun ExploreDataItem.getImageAspect(fallbackValue: Float): Float {
    // A null option list skips the loop and returns the fallback. A key present with a null value
    // returns the fallback rather than trying the next option.
    DeviceUtil.idealSizeOpts()?.forEach {
        if (this.common_item_config?.image_aspect?.containsKey(it) == true)
            return this.common_item_config?.image_aspect?.get(it) ?: fallbackValue
    }
    return fallbackValue
}

fun ExploreDataItem.getColumns(fallbackValue: Float): Float {
    // Same lookup as getImageAspect, but over columns.
    DeviceUtil.idealSizeOpts()?.forEach {
        if (this.columns?.containsKey(it) == true) return this.columns?.get(it) ?: fallbackValue
    }
    return fallbackValue
}

fun ExploreDataItem.getStroke(fallback: Boolean): Boolean {
    return this.common_item_config?.stroke ?: fallback
}

fun ExploreDataItem.getImageType(): ExploreImageShapeType {
    // A null or unmatched shape gives ROUNDED.
    return when (this.common_item_config?.image_shape?.toLowerCase(Locale.ROOT)) {
        ExploreImageShapeType.CIRCLE.name.toLowerCase(Locale.ROOT) -> ExploreImageShapeType.CIRCLE
        ExploreImageShapeType.RECTANGLE.name.toLowerCase(Locale.ROOT) -> ExploreImageShapeType.RECTANGLE
        else -> ExploreImageShapeType.ROUNDED
    }
}

fun ExploreDataItem.getTextAlignment(): String{
    return this.common_item_config?.alignment ?: "center"
}
