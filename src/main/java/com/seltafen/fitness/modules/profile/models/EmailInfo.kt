/*
 * Holds email details; every field is optional and defaults to null.
 */
package com.seltafen.fitness.modules.profile.models

data class EmailInfo(
    val email: String? = null,
    val emailList: List<String>? = null,
    val subject: String? = null,
    val body: String? = null
)
