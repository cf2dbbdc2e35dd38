/*
 * Names the completion states a calendar day can be shown with.
 */
package com.seltafen.fitness.modules.home.calendar

enum class CalendarDayColors{
    NO_WORKOUT,
    NOT_COMPLETED,
    COMPLETED,
    NOT_STARTED,
    REST_DAY,
    PARTIAL,
}
