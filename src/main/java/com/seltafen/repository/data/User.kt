/*
 * Maps one user document in Cloud Firestore to a Kotlin object, for reading through Firestore's
 * reflective class mapping and for writing back. Each property carries the document's field name
 * on both its getter and its setter, so reads and writes use the same key even where the Kotlin
 * name differs. For example, isOnboardingComplete is stored as onboarding_complete and
 * uatTimeStamp as _uat. Nested values live in other data types, such as Profile, Measurements,
 * CurrentPurchase and Subscription, or in plain maps and lists. The class only holds state and
 * declares no logic of its own.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName
import java.util.HashMap

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, which
 * Firestore's mapper needs in order to create the object before it fills in fields. A field absent
 * from the document keeps its default: enable_chat and remind_wearable_connect come out true,
 * blocked and the two onboarding flags false, duration 0, and everything else null. The get: and
 * set: use-site targets put PropertyName on the accessors, where Firestore looks for it; without a
 * target the annotation would sit on the constructor parameter instead. readCount has no
 * annotation, so Firestore maps it under the key derived from its accessors, readCount.
 */
data class User(
    @get:PropertyName("app_first_login")
    @set:PropertyName("app_first_login")
    var app_first_login: Timestamp? = null,
    @get:PropertyName("aplan")
    @set:PropertyName("aplan")
    var aplan: String? = null,
    @get:PropertyName("assigned_till")
    @set:PropertyName("assigned_till")
    var assigned_till: String? = null,
    @get:PropertyName("enable_chat")
    @set:PropertyName("enable_chat")
    var enable_chat: Boolean? = true,
    @get:PropertyName("blocked")
    @set:PropertyName("blocked")
    var blocked: Boolean = false,
    @get:PropertyName("cid")
    @set:PropertyName("cid")
    var cid: String? = null,
    @get:PropertyName("current_plan_status")
    @set:PropertyName("current_plan_status")
    var current_plan_status: String? = null,
    @get:PropertyName("duration")
    @set:PropertyName("duration")
    var duration: Int = 0,
    @get:PropertyName("durationType")
    @set:PropertyName("durationType")
    var durationType: String? = null,
    @get:PropertyName("status")
    @set:PropertyName("status")
    var status: String? = null,
    @get:PropertyName("startDate")
    @set:PropertyName("startDate")
    var startDate: String? = null,
    @get:PropertyName("endDate")
    @set:PropertyName("endDate")
    var endDate: String? = null,
    @get:PropertyName("profile")
    @set:PropertyName("profile")
    var profile: Profile? = null,
    @get:PropertyName("measurements")
    @set:PropertyName("measurements")
    var measurements: HashMap<String, Measurements>? = null,
    @get:PropertyName("onboarding_skipped")
    @set:PropertyName("onboarding_skipped")
    var onboarding_skipped: Boolean = false,
    @get:PropertyName("onboarding_complete")
    @set:PropertyName("onboarding_complete")
    var isOnboardingComplete: Boolean = false,
    @get:PropertyName("onboarding_response")
    @set:PropertyName("onboarding_response")
    var onboardingResponseMap: HashMap<String, List<Any>>? = null,
    @get:PropertyName("unit_details")
    @set:PropertyName("unit_details")
    var unitDetails: HashMap<String, String>? = null,
    @get:PropertyName("unit_system")
    @set:PropertyName("unit_system")
    var unitSystem: String? = null,
    @get:PropertyName("currPurchase")
    @set:PropertyName("currPurchase")
    var currPurchase: CurrentPurchase? = null,
    @get:PropertyName("plan_assign")
    @set:PropertyName("plan_assign")
    var plan_assign: CurrentPurchase? = null,
    @get:PropertyName("subscription")
    @set:PropertyName("subscription")
    var subscription: Subscription? = null,
    @get:PropertyName("subs_duration_type")
    @set:PropertyName("subs_duration_type")
    var subs_duration_type: String? = null,
    @get:PropertyName("trainer_id")
    @set:PropertyName("trainer_id")
    var trainer_id: String? = null,
    @get:PropertyName("trainer_name")
    @set:PropertyName("trainer_name")
    var trainer_name: String? = null,
    @get:PropertyName("defaults")
    @set:PropertyName("defaults")
    var defaults: HashMap<String, HashMap<String, Any>>? = null,
    @get:PropertyName("overrides")
    @set:PropertyName("overrides")
    var overrides: ConfigOverrides? = null,
    @get:PropertyName("fitbit_info")
    @set:PropertyName("fitbit_info")
    var fitBitInfo: FitBitInfo? = null,
    @get:PropertyName("exclusive_token")
    @set:PropertyName("exclusive_token")
    var exclusive_token: List<String>? = null,
    @get:PropertyName("uid")
    @set:PropertyName("uid")
    var uid: String? = null,
    @get:PropertyName("vid_call")
    @set:PropertyName("vid_call")
    var vid_call: VideoCallInfo? = null,
    @get:PropertyName("upsell")
    @set:PropertyName("upsell")
    var upsell: Boolean? = null,
    @get:PropertyName("_uat")
    @set:PropertyName("_uat")
    var uatTimeStamp: Timestamp? = null,
    @get:PropertyName("_muat")
    @set:PropertyName("_muat")
    var mUatTimeStamp: Timestamp? = null,
    @get:PropertyName("no_zero_cost_buy")
    @set:PropertyName("no_zero_cost_buy")
    var noZeroCostBuy: Boolean? = null,
    @get:PropertyName("trial")
    @set:PropertyName("trial")
    var trial: Trial? = null,
    @get:PropertyName("last_message_authorId")
    @set:PropertyName("last_message_authorId")
    var lastMessageAuthorId: String? = null,
    @get:PropertyName("last_message_body")
    @set:PropertyName("last_message_body")
    var lastMessageBody: String? = null,
    @get:PropertyName("last_message_id")
    @set:PropertyName("last_message_id")
    var lastMessageId: String? = null,
    @get:PropertyName("last_message_timestamp")
    @set:PropertyName("last_message_timestamp")
    var lastMessageTimestamp: Timestamp? = null,
    @get:PropertyName("last_message_type")
    @set:PropertyName("last_message_type")
    var lastMessageType: String? = null,
    @get:PropertyName("total_messages")
    @set:PropertyName("total_messages")
    var total_messages: Long? = null,
    @get:PropertyName("remind_wearable_connect")
    @set:PropertyName("remind_wearable_connect")
    var remind_wearable_connect: Boolean? = true,
    var readCount: Long? = null,

    ) : Model()
