/*
 * Describes one check-in photo slot and maps it to both a local cache file and a remote download
 * reference. The Parcel form writes fields in constructor order, with the two booleans as ints and
 * the nested PhotoData as its own Parcelable. bestPath builds the local path from
 * fileNameInternal, which prefers the identifier inside photoData, and the storage reference from
 * fileName, which uses the model's own identifier.
 */
package com.seltafen.fitness.modules.checkin.models

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.glide.LocalStorageFile
import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.fitness.support.utils.ImageReferenceUtils
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.repository.components.CheckInImageType
import com.seltafen.repository.data.PhotoData

data class PhotoModel constructor(
    val imageType : CheckInImageType,
    val date: String?,
    val photoData: PhotoData?,
    val aspectRatio: Float = 67.0f / 100.0f,
    val identifier: String?,
    val bottomText: String? = null,
    var isLoading: Boolean = false,
    var isOptional: Boolean = true
    ) : Parcelable {

    companion object CREATOR : Parcelable.Creator<PhotoModel> {
        override fun createFromParcel(parcel: Parcel): PhotoModel {
            // Reads in the exact order writeToParcel writes; PhotoData is loaded with this class's
            // class loader.
            return PhotoModel(
                CheckInImageType.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readParcelable(PhotoModel::class.java.classLoader),
                parcel.readFloat(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<PhotoModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageType.name)
        parcel.writeString(date)
        parcel.writeParcelable(photoData, flags)
        parcel.writeFloat(aspectRatio)
        parcel.writeString(identifier)
        parcel.writeString(bottomText)
        parcel.writeInt(if (isLoading) 1 else 0)
        parcel.writeInt(if (isOptional) 1 else 0) //true is 1 false is 0
    }

    /**
     * Joins the image type key and identifier with an underscore; a null identifier becomes the
     * text null in the name.
     */
    fun fileName() : String {
        return "${imageType.key}_$identifier"
    }

    /**
     * Falls back to fileName when photoData is null or its identifier is null or empty.
     */
    private fun fileNameInternal() : String {
        val identifier = photoData?.identifier
        return if (identifier.isNullOrEmpty()) {
            fileName()
        } else {
            "${imageType.key}_$identifier"
        }
    }

    fun bestPath(): LocalStorageFile {

        return LocalStorageFile(
            FileUtils.getLocalFilePath(fileNameInternal()),
            ImageReferenceUtils.getDownloadStorageRef(
                UploadFileSource.CHECK_IN, fileName(), false
            )
        )
    }
}
