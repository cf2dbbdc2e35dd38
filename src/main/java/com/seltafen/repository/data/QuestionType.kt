/*
 * Lists the known question kinds, each paired with its lowercase string value.
 */
package com.seltafen.repository.data

enum class QuestionType(val value: String) {
    FREE_TEXT("free_text"),
    MULTI_SELECT("multi_select"),
    MEASURABLES("measurables"),
    SINGLE_SELECT("single_select"),
    PROFILE("profile"),
    PHOTOS("photos"),
    START_DATE("start_date"),
    SCALE("scale"),
    BMR("bmr")
}
