/*
 * Holds one user's profile as decoded from JSON. Each @Json key spells the same as its Kotlin
 * property, underscores and mixed case included, so a renamed property keeps working only while
 * its annotation still names the server key.
 */
package com.seltafen.repository.model.account

import com.squareup.moshi.Json

/**
 * Every property is nullable, so a key that is missing or null becomes null rather than failing
 * the decode. The numeric timestamps decode as Long and the message counts as Int. The archive,
 * blocked and deactivated flags are Boolean. The cAt, uAt and onboarding_start_date values stay as
 * raw strings with no parsing.
 */
data class UserProfile(
    @field:Json(name = "_id") val _id: String?,
    @field:Json(name = "_v") val _v: String?,
    @field:Json(name = "cAt") val cAt: String?,
    @field:Json(name = "uAt") val uAt: String?,
    @field:Json(name = "cid") val cid: String?,
    @field:Json(name = "uid") val uid: String?,
    @field:Json(name = "name") val name: String?,
    @field:Json(name = "name_lowercase") val name_lowercase: String?,
    @field:Json(name = "email") val email: String?,
    @field:Json(name = "last_message_timestamp") val last_message_timestamp: Long?,
    @field:Json(name = "last_checkin_timestamp") val last_checkin_timestamp: Long?,
    @field:Json(name = "questionnaire_Timestamp") val questionnaire_Timestamp: Long?,
    @field:Json(name = "image") val image: String?,
    @field:Json(name = "image_data") val image_data: String?,
    @field:Json(name = "last_message_body") val last_message_body: String?,
    @field:Json(name = "last_message_type") val last_message_type: String?,
    @field:Json(name = "total_messages") val total_messages: Int?,
    @field:Json(name = "read_count") val read_count: Int?,
    @field:Json(name = "checkin_read_count") val checkin_read_count: String?,
    @field:Json(name = "current_plan_status") val current_plan_status: String?,
    @field:Json(name = "archive") val archive: Boolean?,
    @field:Json(name = "blocked") val blocked: Boolean?,
    @field:Json(name = "time_zone") val time_zone: String?,
    @field:Json(name = "onboarding_start_date") val onboarding_start_date: String?,
    @field:Json(name = "deactivated") val deactivated: Boolean?,
    @field:Json(name = "trainer_id") val trainer_id: String?
)
