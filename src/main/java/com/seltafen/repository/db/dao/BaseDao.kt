/*
 * Generic Room DAO base that each entity DAO extends with its own entity type, giving it insert,
 * update and delete calls; all are suspending, so they must run inside a coroutine.
 */
package com.seltafen.repository.db.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

abstract class BaseDao<T> {

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertOrReplaceItem(t: T)

  /**
   * Returns the new row id, or -1 when a conflict caused the row to be skipped.
   */
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  abstract suspend fun insertOrIgnoreItem(t: T): Long

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertOrReplaceAll(tList: List<T>)

  @Insert(onConflict = OnConflictStrategy.IGNORE)
  abstract suspend fun insertOrIgnoreAll(tList: List<T>)

  @Update abstract suspend fun updateItem(t: T)

  @Update abstract suspend fun updateAll(tList: List<T>)

  @Delete abstract suspend fun deleteItem(t: T)

  @Delete abstract suspend fun deleteAll(tList: List<T>)
}
