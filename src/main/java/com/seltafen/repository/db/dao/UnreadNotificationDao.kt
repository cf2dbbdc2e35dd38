/*
 * Room DAO for UnreadNotification rows that adds a per-sender lookup and a full clear to the
 * BaseDao calls.
 */
package com.seltafen.repository.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.seltafen.repository.db.entities.UnreadNotification

@Dao
abstract class UnreadNotificationDao : BaseDao<UnreadNotification>() {

  @Query("SELECT * FROM unreadnotification WHERE sender = :sender")
  abstract suspend fun getUnreadNotificationFromSender(sender: String): List<UnreadNotification>

  /**
   * Removes every row, whatever its sender.
   */
  @Query("DELETE FROM unreadnotification")
  abstract suspend fun deleteUnreadNotifications()
}
