/*
 * Tag categories, each paired with its string key, for example "bodyParts" for BODYPARTS.
 */
package com.seltafen.repository.toberemoved

enum class TAGS(val value: String) {
  BODYPARTS("bodyParts"), EQUIPMENTS("equipments"), MUSCLEGROUPS("muscleGroups"), MEAL_CATEGORIES("mealCategories"),
  DIET_TYPES("dietType"), SERVING("serving"), TARGETAREAS("targetAreas"), PROFILE("profile"),
  UNITS("unitType"), MEASUREMENTS("measurables"), SIDES("sides"), WOSUBTYPES("woSubTypes")
}
