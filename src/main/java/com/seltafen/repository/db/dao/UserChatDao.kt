package com.seltafen.repository.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.seltafen.repository.db.entities.UserChat

/**
 * Room checks the table name in the raw query against UserChat at compile time.
 */
@Dao
abstract class UserChatDao : BaseDao<UserChat>() {

  /**
   * Clears every stored chat message, for example on sign-out.
   */
  @Query("DELETE FROM userchat")
  abstract suspend fun deleteAllChat()
}
