/*
 * Holds one day's nutrition record, with each property mapped to its Firestore field through
 * PropertyName on both getter and setter. It also adds a String extension that resolves a serving
 * key to its display name through the serving tag wrap.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.toberemoved.TAGS
import com.google.firebase.firestore.PropertyName

data class NutritionDayWise(
    @get:PropertyName("date")
    @set:PropertyName("date")
    var date: String = "",
    @get:PropertyName("groups")
    @set:PropertyName("groups")
    var groups: List<DayGroup>? = null,
    @get:PropertyName("macros")
    @set:PropertyName("macros")
    var macro: Macros? = null,
    @get:PropertyName("plan_id")
    @set:PropertyName("plan_id")
    var planId: String = "",
    @get:PropertyName("type")
    @set:PropertyName("type")
    var type: String = ""
) : Model()

// Looks up the display name for this serving key, falling back to "serving".
fun String.servingName(): String {
    val servingObj = TagsRepository.getTagWrap(TAGS.SERVING.value)
    /**
     * The fallback covers two cases: the tag wrap is missing, or valueOf returns null for this
     * key.
     */
    return servingObj?.valueOf(this) ?: "serving"
}
