/*
 * Describes a trainer profile in the form Firestore reads and writes it. Every field is nullable
 * with a null default. Each getter and setter is bound to the stored field name, so Kotlin names
 * such as socialLinks or timeZone still map to snake_case keys like social_links and time_zone.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor, which
 * Firestore needs to build instances. Nested data is held as a string-keyed map of TimeRange
 * entries and a list of SocialLinkItem.
 */
data class TrainerProfile(
    @get:PropertyName("description")
    @set:PropertyName("description")
    var description: String? = null,

    @get:PropertyName("name")
    @set:PropertyName("name")
    var name: String? = null,

    @get:PropertyName("about")
    @set:PropertyName("about")
    var about: String? = null,

    @get:PropertyName("image")
    @set:PropertyName("image")
    var image: String? = null,

    @get:PropertyName("image_data")
    @set:PropertyName("image_data")
    var image_data: String? = null,

    @get:PropertyName("instagram_id")
    @set:PropertyName("instagram_id")
    var instagram_id: String? = null,

    @get:PropertyName("type")
    @set:PropertyName("type")
    var type: String? = null,

    @get:PropertyName("social_links")
    @set:PropertyName("social_links")
    var socialLinks: List<SocialLinkItem>? = null,

    @get:PropertyName("term_condition")
    @set:PropertyName("term_condition")
    var termConditions: String? = null,

    @get:PropertyName("privacy_policy")
    @set:PropertyName("privacy_policy")
    var privacyPolicy: String? = null,

    @get:PropertyName("instagram")
    @set:PropertyName("instagram")
    var instagram: String? = null,

    @get:PropertyName("time_zone")
    @set:PropertyName("time_zone")
    var timeZone: String? = null,

    @get:PropertyName("youtube")
    @set:PropertyName("youtube")
    var youtube: String? = null,

    @get:PropertyName("business_hours")
    @set:PropertyName("business_hours")
    var businessHours: HashMap<String, TimeRange>? = null,
) : Model()
