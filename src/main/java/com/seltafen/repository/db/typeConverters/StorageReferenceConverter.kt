/*
 * Lets Room save a Storage reference as its path and rebuild it on the default FirebaseStorage
 * instance.
 */
package com.seltafen.repository.db.typeConverters

import androidx.room.TypeConverter
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

class StorageReferenceConverter {
    @TypeConverter
    fun stringToStorageReference(storageReferenceString: String): StorageReference {
        return FirebaseStorage.getInstance().getReference(storageReferenceString)
    }

    @TypeConverter
    fun storageReferenceToString(storageReference: StorageReference): String {
        // Only the path is saved, so reads resolve it in the default bucket.
        return storageReference.path
    }
}
