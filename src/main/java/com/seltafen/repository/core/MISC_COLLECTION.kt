/*
 * Maps each misc document kind to its Firestore document id.
 */
package com.seltafen.repository.core

enum class MISC_COLLECTION(val value: String) {
    GROUP_PART_OF("group_part_of"),
    BMR("bmr")
}
