/*
 * Holds a recipe's food document id, name, type and an optional, reassignable date.
 */
package com.seltafen.repository.db.entities

import java.util.Date

data class UserRecipe(
    val foodDocId: String,
    val foodName: String,
    val foodType: String,
    var date: Date? = null
)
