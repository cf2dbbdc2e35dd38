/*
 * Holds the app's configuration as read from and written to a Firestore document, using the
 * Firestore PropertyName annotations on each getter and setter to map Kotlin properties to
 * document keys. Reading a document goes through the setters' key names and writing goes through
 * the getters' key names, so the two can differ per property. Nested settings are held as their
 * own types or as loose maps.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * that Firestore's object mapping needs. Keys missing from a document keep these defaults, for
 * example 1 for weekThresholdLimit and 0 for planGracePeriod. shouldUpdateLastCheckInWeight has no
 * annotation, so Firestore maps it under the name derived from its getter.
 */
data class AppConfig(
    @get:PropertyName("alert_days_before_expiry")
    @set:PropertyName("alert_days_before_expiry")
    var alert_days_before_expiry: Int? = null,

    // Read from "chat_attachment_limit", written as "client_chat_file_max_size"
    @get:PropertyName("client_chat_file_max_size")
    @set:PropertyName("chat_attachment_limit")
    var client_chat_file_max_size: Double? = null,

    @get:PropertyName("email_login_text")
    @set:PropertyName("email_login_text")
    var email_login_text: String? = null,

    @get:PropertyName("shows_home_card_pattern")
    @set:PropertyName("shows_home_card_pattern")
    var showsHomeCardPattern: Boolean? =true,

    @get:PropertyName("sc_record")
    @set:PropertyName("sc_record")
    var scRecord: Boolean? =false,

    @get:PropertyName("logo_placeholder")
    @set:PropertyName("logo_placeholder")
    var logoPlaceholder: Boolean? = false,

    @get:PropertyName("week_threshold_limit")
    @set:PropertyName("week_threshold_limit")
    var weekThresholdLimit: Int = 1,

    @get:PropertyName("strings_config")
    @set:PropertyName("strings_config")
    var stringsConfig: HashMap<String, String>? = HashMap<String,String>(),

    @get:PropertyName("ob_config")
    @set:PropertyName("ob_config")
    var obConfig: OBConfig? = null,

    @get:PropertyName("plan_grace_period")
    @set:PropertyName("plan_grace_period")
    var planGracePeriod: Int = 0,

    @get:PropertyName("exclusive_login_limit")
    @set:PropertyName("exclusive_login_limit")
    var exclusiveLoginLimit: Int? = null,

    @get:PropertyName("nutrition")
    @set:PropertyName("nutrition")
    var nutrition: NutritionConfig? = null,

    @get:PropertyName("progression")
    @set:PropertyName("progression")
    var progression: HashMap<String, Any>? = HashMap<String, Any>(),

    @get:PropertyName("spcl_authors")
    @set:PropertyName("spcl_authors")
    var spclAuthors: HashMap<String, Any>? = HashMap<String, Any>(),

    @get:PropertyName("activities")
    @set:PropertyName("activities")
    var activities: List<String>? = ArrayList(),

    @get:PropertyName("macroAuto")
    @set:PropertyName("macroAuto")
    var macroAuto: Boolean? =null,

    @get:PropertyName("fallbackImages")
    @set:PropertyName("fallbackImages")
    var fallbackImages: FallBackImages? =null,

    @get:PropertyName("app_icon_off")
    @set:PropertyName("app_icon_off")
    var appIconOff : Boolean? = null,
    var shouldUpdateLastCheckInWeight : Boolean=true,
) : Model()
