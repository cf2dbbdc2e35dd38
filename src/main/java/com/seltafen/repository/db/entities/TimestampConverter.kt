/*
 * Room converters between a Date and its millisecond Long value; null passes through as null in
 * both directions.
 */
package com.seltafen.repository.db.entities

import androidx.room.TypeConverter
import java.util.Date

class TimestampConverter {

  @TypeConverter
  fun fromTimestamp(value: Long?): Date? {
    return value?.let { Date(it) }
  }

  @TypeConverter
  fun dateToTimestamp(date: Date?): Long? {
    return date?.time
  }
}
