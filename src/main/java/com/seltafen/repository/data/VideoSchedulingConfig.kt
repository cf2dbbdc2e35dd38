/*
 * Holds three nullable integer settings on a Model subclass, each read from the Firestore field of
 * the same name.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class VideoSchedulingConfig (
    @get:PropertyName("published_till")
    @set:PropertyName("published_till")
    var published_till: Int? = null,

    @get:PropertyName("cancel_by")
    @set:PropertyName("cancel_by")
    var cancel_by: Int?=null,

    @get:PropertyName("book_by")
    @set:PropertyName("book_by")
    var book_by:Int?=null

):Model()
