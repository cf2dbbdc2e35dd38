/*
 * Media details of a chat message, stored inside the UserChat row.
 */
package com.seltafen.repository.db.entities

data class ChatMedia(
  val aspect: String,
  var completed: Boolean,
  val baseUrl: String?,
  val identifier: String,
  val imageData: String,
  val size: Long,
  val duration: Int
)
