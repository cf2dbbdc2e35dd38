/*
 * Tag categories, each paired with a string key. Some keys differ from the constant name, for
 * example UNITS is "unitType" and MEASUREMENTS is "measurables".
 */
package com.seltafen.repository.data

enum class TAGS(val value: String) {
    BODYPARTS("bodyParts"),
    EQUIPMENTS("equipments"),
    MUSCLEGROUPS("muscleGroups"),
    MEAL_CATEGORIES("mealCategories"),
    DIET_TYPES("dietType"),
    SERVING("serving"),
    TARGETAREAS("targetAreas"),
    PROFILE("profile"),
    UNITS("unitType"),
    MEASUREMENTS("measurables"),
    SUPPLEMENT_CATEGORIES("supplementCategories"),
    SIDES("sides"),
    WOSUBTYPES("woSubTypes")
}
