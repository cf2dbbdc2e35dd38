/*
 * Room row for one chat message, keyed by a string id, with optional media details kept in the
 * same table.
 */
package com.seltafen.repository.db.entities

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.seltafen.repository.db.typeConverters.ContentTypeConverter
import com.seltafen.repository.db.typeConverters.FileSourceConverter
import com.seltafen.repository.db.typeConverters.ProgressImageTypeConverter
import com.seltafen.repository.db.typeConverters.UploadStateConverter
import java.util.Date

@TypeConverters(
  FileSourceConverter::class,
  ContentTypeConverter::class,
  UploadStateConverter::class,
  ProgressImageTypeConverter::class
)
/**
 * The embedded ChatMedia fields become columns prefixed with chat_, such as chat_baseUrl; Room
 * reads media back as null when all of those columns are null.
 */
@Entity
data class UserChat(
  @PrimaryKey val id: String,
  val authorId: String,
  val body: String?,
  val date: Date,
  val type: String,
  val isSent: Boolean = true,
  var downloadingStatus: Int = 0,
  var downloadingPercent: Int? = null,
  val deepLink: String? = null,
  @Embedded(prefix = "chat_") val media: ChatMedia?,
  val staffId: String? = null
)
