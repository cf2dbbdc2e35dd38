/*
 * Pairs a local file path with a Firebase Storage reference. Ordering, equality, hashing and the
 * string form all depend only on the reference, so two instances with different paths but the same
 * reference are equal.
 */
package com.seltafen.fitness.support.glide

import com.google.firebase.storage.StorageReference

data class LocalStorageFile(
    val filePath: String,
    val storageRef: StorageReference
) : Comparable<LocalStorageFile> {
    override fun compareTo(other: LocalStorageFile): Int {
        return storageRef.compareTo(other.storageRef)
    }

    override fun equals(other: Any?): Boolean {
        return if (other is LocalStorageFile) {
            other.storageRef.toString() == storageRef.toString()
        } else {
            false
        }
    }

    override fun hashCode(): Int = storageRef.hashCode()

    override fun toString(): String = storageRef.toString()

}
