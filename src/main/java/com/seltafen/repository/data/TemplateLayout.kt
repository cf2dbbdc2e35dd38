/*
 * Maps a Firestore document, or a nested map inside one, onto a mutable Kotlin object and back,
 * with one nullable field per stored key. When reading, Firestore's class mapper fills the fields
 * through their setters. When writing, it reads them through their getters, so the same key names
 * apply in both directions. Nested values such as the items list, thumbnail, categories and the
 * two link fields are converted by the same mapper into their own classes.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor, which
 * Firestore's mapper needs to create the object before calling setters; a key absent from the
 * stored data leaves its field null. The annotations sit on both getter and setter because the
 * mapper uses each side separately: a stored "editorGroupLable" value lands in editorGroupLabel,
 * and writing it back emits "editorGroupLable" again. imageUrls has no annotation, so its key is
 * the property name itself.
 */
data class TemplateLayout(
    @get:PropertyName("button_name")
    @set:PropertyName("button_name")
    var buttonName: String? = null,
    @get:PropertyName("editorGroupLable")
    @set:PropertyName("editorGroupLable")
    var editorGroupLabel: String? = null,
    @get:PropertyName("editorLabel")
    @set:PropertyName("editorLabel")
    var editorLabel: String? = null,
    @get:PropertyName("enabled")
    @set:PropertyName("enabled")
    var enabled: Boolean? = null,
    @get:PropertyName("heading")
    @set:PropertyName("heading")
    var heading: String? = null,
    @get:PropertyName("selected_slider")
    @set:PropertyName("selected_slider")
    var selectedSlider: Int? = null,
    @get:PropertyName("selected_image")
    @set:PropertyName("selected_image")
    var selectedImage: Int? = null,
    @get:PropertyName("selected_testimonial")
    @set:PropertyName("selected_testimonial")
    var selectedTestimonial: Int? = null,
    @get:PropertyName("sub_heading")
    @set:PropertyName("sub_heading")
    var subHeading: String? = null,
    @get:PropertyName("type")
    @set:PropertyName("type")
    var type: String? = null,
    @get:PropertyName("sub_type")
    @set:PropertyName("sub_type")
    var subType: String? = null,
    @get:PropertyName("background")
    @set:PropertyName("background")
    var background: String? = null,
    @get:PropertyName("accent_color")
    @set:PropertyName("accent_color")
    var accentColor: String? = null,
    @get:PropertyName("video_url")
    @set:PropertyName("video_url")
    var videoUrl: String? = null,
    @get:PropertyName("video_type")
    @set:PropertyName("video_type")
    var videoType: String? = null,
    @get:PropertyName("video_enabled")
    @set:PropertyName("video_enabled")
    var videoEnabled: Boolean? = null,
    @get:PropertyName("videoThumbnail")
    @set:PropertyName("videoThumbnail")
    var videoThumbnail: String? = null,
    @get:PropertyName("thumbnail")
    @set:PropertyName("thumbnail")
    var thumbnail: UserProfileUrl? = null,
    @get:PropertyName("items")
    @set:PropertyName("items")
    var templateItems: List<TemplateItem>? = null,
    @get:PropertyName("name")
    @set:PropertyName("name")
    var name: String? = null,
    @get:PropertyName("designation")
    @set:PropertyName("designation")
    var designation: String? = null,
    @get:PropertyName("description")
    @set:PropertyName("description")
    var description: String? = null,
    @get:PropertyName("categories")
    @set:PropertyName("categories")
    var categories: Categories? = null,
    @get:PropertyName("other_links")
    @set:PropertyName("other_links")
    var otherLinks: Links? = null,
    @get:PropertyName("social_links")
    @set:PropertyName("social_links")
    var socialLinks: Links? = null,

    var imageUrls: List<TemplateMedia>? = null,

)
