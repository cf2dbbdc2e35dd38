/*
 * Describes one check-in photo: its PhotoData, image type, identifier, aspect ratio, and edit and
 * optional flags. From these it derives file names and a paired local file and download reference.
 * It is Parcelable, so writeToParcel and createFromParcel must handle the fields in the same
 * order.
 */
package com.seltafen.repository.components

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.glide.LocalStorageFile
import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.fitness.support.utils.ImageReferenceUtils
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.repository.data.PhotoData

class PhotoDataWrap(
    val photoData: PhotoData,
    val type: CheckInImageType,
    val identifier: String,
    val aspect: Float,
    val canEdit: Boolean = false,
    val isOptional: Boolean = true
) : Parcelable {

    fun fileName(): String {
        return type.key + "_" + identifier
    }

    fun fileNameInternal(): String {
        // Uses the PhotoData's own identifier when it has one, and otherwise the wrap's
        // identifier. Both forms start with type.key and an underscore.
        return if (photoData.identifier.isNullOrEmpty()) fileName() else "${type.key}_${photoData.identifier}"
    }

    fun bestPath(): LocalStorageFile {
        // The local path is keyed by fileNameInternal while the storage reference always uses
        // fileName, so the two names differ when photoData.identifier is set.
        val path = FileUtils.getLocalFilePath(fileNameInternal())
        val ref = ImageReferenceUtils.getDownloadStorageRef(
            UploadFileSource.CHECK_IN,
            fileName(),
            false
        )
        return LocalStorageFile(path, ref)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // PhotoData is written first because createFromParcel reads it first. Booleans are written
        // as 1 or 0 ints.
        photoData.writeToParcel(parcel, 0)
        // The type is stored by enum name and restored with valueOf, so a renamed constant fails
        // to read parcels written before the rename.
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeFloat(aspect)
        parcel.writeInt(if (canEdit) 1 else 0)
        parcel.writeInt(if (isOptional) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PhotoDataWrap> {
        override fun createFromParcel(parcel: Parcel): PhotoDataWrap {
            return PhotoDataWrap(
                PhotoData.CREATOR.createFromParcel(parcel),
                CheckInImageType.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PhotoDataWrap?> {
            return arrayOfNulls(size)
        }
    }

}
