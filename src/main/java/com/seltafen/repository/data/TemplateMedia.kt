/*
 * Maps a Firestore map with status, thumbnailUrl and url keys to nullable fields; null defaults
 * give the no-argument constructor Firestore needs.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

data class TemplateMedia(
    @get:PropertyName("status")
    @set:PropertyName("status")
    var status: String?=null,
    @get:PropertyName("thumbnailUrl")
    @set:PropertyName("thumbnailUrl")
    var thumbnailUrl: String?=null,
    @get:PropertyName("url")
    @set:PropertyName("url")
    var url: String?=null,
)
