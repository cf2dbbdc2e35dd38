/*
 * Immutable record pairing an id with integer start, duration and offset values.
 */
package com.seltafen.repository.data

data class MasterInfo(
    val id: String,
    val start: Int,
    val duration: Int,
    val offset: Int,
)
