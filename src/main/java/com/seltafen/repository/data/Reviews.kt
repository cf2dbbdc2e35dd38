/*
 * Holds one review document exchanged with Firestore; each PropertyName pair keeps the Kotlin
 * property name apart from the stored field name, such as planId stored as plan_id. Every property
 * defaults to null, which gives the no-argument constructor that Firestore object mapping needs.
 */
package com.seltafen.repository.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

data class Reviews(

    @get:PropertyName("_uat") @set:PropertyName("_uat")
    var uatTimeStamp: Timestamp? = null,

    @get:PropertyName("cid") @set:PropertyName("cid")
    var cid: String? = null,

    @get:PropertyName("description") @set:PropertyName("description")
    var description: String? = null,

    @get:PropertyName("plan_id") @set:PropertyName("plan_id")
    var planId: String? = null,


    @get:PropertyName("rating") @set:PropertyName("rating")
    var rating: Int? = null,


    @get:PropertyName("uid") @set:PropertyName("uid")
    var uid: String? = null,

    @get:PropertyName("user_name") @set:PropertyName("user_name")
    var userName: String? = null,

    @get:PropertyName("user_pic") @set:PropertyName("user_pic")
    var userPic: String? = null,

    @get:PropertyName("image_data") @set:PropertyName("image_data")
    var userImageData: String? = null

)
