/*
 * Profile picture cell holding a name, picture sources, an editable flag and a key; every field
 * has a default.
 */
package com.seltafen.fitness.modules.profile.cell

import com.seltafen.fitness.ui.cell.Cell
import com.google.firebase.storage.StorageReference

class ProfilePicCell(
    val name: String = "",
    val picUrl: String = "",
    val downloadRef: StorageReference? = null,
    val imageData: String = "",
    val editable: Boolean = false,
    val firestoreKey: String = ""
) : Cell
