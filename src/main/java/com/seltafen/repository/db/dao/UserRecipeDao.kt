/*
 * Room DAO that lists the user's recipes of one meal type, with the newest createdDate first.
 */
package com.seltafen.repository.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.seltafen.repository.db.entities.UserRecipe

@Dao
abstract class UserRecipeDao : BaseDao<UserRecipe>() {

  @Query("SELECT * FROM userrecipe WHERE mealType = :recipeType ORDER BY createdDate DESC")
  abstract suspend fun getMealByType(recipeType: String): List<UserRecipe>
}
