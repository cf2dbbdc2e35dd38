/*
 * Holds the fields of one Firestore document as nullable Kotlin properties, covering button,
 * heading, question and answer, testimonial, Instagram and image data. Each property is tied to a
 * snake_case document key by PropertyName on both its getter and its setter, so that key is used
 * both when reading a document and when writing one.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

/**
 * Every parameter defaults to null, which lets Kotlin generate the no-argument constructor that
 * Firestore's object mapping needs. Keys missing from a document leave their property null. The
 * keys "username" and "user_name" fill two separate properties. The image fields and sub_items are
 * read as nested UserProfileUrl objects.
 */
data class TemplateItem(
    @get:PropertyName("button_action_url") @set:PropertyName("button_action_url")
    var buttonActionUrl: String? = null,
    @get:PropertyName("button_name") @set:PropertyName("button_name")
    var buttonName: String? = null,
    @get:PropertyName("enabled") @set:PropertyName("enabled")
    var enabled: Boolean? = null,
    @get:PropertyName("heading") @set:PropertyName("heading")
    var heading: String? = null,
    @get:PropertyName("title") @set:PropertyName("title")
    var title: String? = null,
    @get:PropertyName("description") @set:PropertyName("description")
    var description: String? = null,
    @get:PropertyName("answer") @set:PropertyName("answer")
    var answer: String? = null,
    @get:PropertyName("question") @set:PropertyName("question")
    var question: String? = null,

    @get:PropertyName("instagram_user_handle") @set:PropertyName("instagram_user_handle") var instagramHandle : String? =null,
    @get:PropertyName("user_instagram_link") @set:PropertyName("user_instagram_link") var instagramLink : String? = null,
    @get:PropertyName("name") @set:PropertyName("name") var name : String? = null,

    @get:PropertyName("url") @set:PropertyName("url") var url : String? = null,

    @get:PropertyName("username") @set:PropertyName("username") var userName : String? = null,
    @get:PropertyName("user_name") @set:PropertyName("user_name") var user_name : String? = null,
    @get:PropertyName("user_title") @set:PropertyName("user_title") var userTitle : String? = null,
    @get:PropertyName("testimonial") @set:PropertyName("testimonial") var testimonial : String? = null,
    @get:PropertyName("user_profile_url") @set:PropertyName("user_profile_url") var userProfile : UserProfileUrl? = null,
    @get:PropertyName("image_url") @set:PropertyName("image_url") var imageUrl: UserProfileUrl? = null,

    @get:PropertyName("user_profile_pic_image") @set:PropertyName("user_profile_pic_image") var userProfilePic : UserProfileUrl? = null,

    @get:PropertyName("sub_items") @set:PropertyName("sub_items") var images : List<UserProfileUrl>? = null,

    @get:PropertyName("sub_heading") @set:PropertyName("sub_heading") var subHeading : String? = null

) {}
