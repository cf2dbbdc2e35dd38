/*
 * Room row for a notification from one sender; a null id lets Room assign one, and date defaults
 * to the creation time.
 */
package com.seltafen.repository.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import java.util.Date

@TypeConverters(TimestampConverter::class)
@Entity
class UnreadNotification(
  @PrimaryKey(autoGenerate = true) val id: Int? = null,
  val sender: String,
  val body: String,
  val date: Date = Date()
)
