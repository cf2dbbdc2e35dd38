/*
 * Wraps one CheckIn document together with its remote path, and turns it into editable photo and
 * measurement lists when the object is built. The companion make derives the path from a user
 * wrap, and the parcel constructor rebuilds the object from the same three values. At
 * construction, identifier, photos and measurements are computed in declaration order, and then
 * init may replace identifier. toDataObject writes the lists back into the shared checkIn
 * instance, while toHashMap builds a separate nested map in which images are re-encoded from local
 * files where those exist. The forEdit flag decides which measurements are listed.
 */
package com.seltafen.repository.components

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.CheckIn
import com.seltafen.repository.data.Photo
import com.seltafen.repository.data.PhotoData
import com.seltafen.repository.toberemoved.TAGS
import org.json.JSONObject
import java.io.File
import java.util.UUID

class CheckInWrap(
    private val _path: String,
    val checkIn: CheckIn,
    val forEdit: Boolean = false
) : Wrap, Parcelable {

    companion object {
        /**
         * The path is the user's check-ins sub-collection followed by the document id, for example
         * "<check-ins path>/abc123".
         */
        fun make(
            userWrap: UserWrap? = UserRepository.getCurrentUser(),
            checkIn: CheckIn,
            forEdit: Boolean = false
        )
                : CheckInWrap {
            val path =
                "${userWrap?.subCollection(UserWrap.SubCollections.CHECK_INS)}/${checkIn.documentId}"
            return CheckInWrap(path, checkIn, forEdit)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<CheckInWrap> = object : Parcelable.Creator<CheckInWrap> {
            override fun createFromParcel(source: Parcel): CheckInWrap = CheckInWrap(source)
            override fun newArray(size: Int): Array<CheckInWrap?> = arrayOfNulls(size)
        }
    }

    /**
     * A fresh random name ending in ".jpg" is used only for check-ins without photos, because init
     * replaces it otherwise.
     */
    var identifier: String = UUID.randomUUID().toString() + ".jpg"
    var photos: List<PhotoDataWrap> = photos()
    var measurements: List<MeasurementWrap> = measurements()

    /**
     * This runs after the property initializers above, so photos is already filled when it is
     * tested. If any photo exists, the stored identifier is used instead, or the empty string when
     * the check-in has none.
     */
    init {
        if (photos.isNotEmpty()) {
            this.identifier = checkIn.photos?.identifier ?: ""
        }
    }

    /**
     * Falls back to the empty string when the check-in has no document id.
     */
    override val id: String get() {
        return checkIn.documentId ?: ""
    }

    override val remotePath: String get() {
        return _path
    }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    /**
     * Not for edit, only the values stored in the check-in are listed, and a key is dropped unless
     * the measurements tag contains it and the current user has a definition for it. For edit,
     * every measurement the current user tracks is listed, taking the check-in's value or 0.0.
     * Example: the user tracks waist and hips, and the check-in stores only waist = 80. The edit
     * list then gives waist 80 and hips 0.0.
     */
    private fun measurements(): List<MeasurementWrap> {
        val tagWrap = TagsRepository.getTagWrap(TAGS.MEASUREMENTS.value)

        if (!forEdit) {
            val list: MutableList<MeasurementWrap> = mutableListOf()
            (checkIn.measurements ?: hashMapOf()).forEach { (key, value) ->
                if (tagWrap?.contains(key) == true) {
                    // A key with no user definition is skipped rather than listed without
                    // priority.
                    val userMeasurement = UserRepository.getCurrentUser()?.user?.measurements?.get(key) ?: return@forEach
                    list.add(
                        MeasurementWrap(
                            key,
                            value ?: 0.0,
                            tagWrap,
                            userMeasurement.priority,
                            userMeasurement
                        )
                    )
                }
            }
            return list
        } else {
            val list: MutableList<MeasurementWrap> = mutableListOf()
            val currentUser = UserRepository.getCurrentUser()
            currentUser?.user?.measurements?.keys?.forEach {
                val userMeasurement = currentUser?.user?.measurements?.get(it)
                if (userMeasurement?.tracking == true)
                    list.add(
                        MeasurementWrap(
                            it,
                            value = checkIn.measurements?.get(it) ?: 0.0,
                            tagWrap,
                            userMeasurement.priority,
                            userMeasurement
                        )
                    )
            }

            return list
        }
    }

    /**
     * Builds the list in the fixed order front, side, back, leaving out any view the check-in
     * lacks. A photo without its own identifier takes the shared photos identifier. Each entry
     * expects the photos object to carry an aspect.
     */
    private fun photos(): List<PhotoDataWrap> {
        val list: MutableList<PhotoDataWrap> = mutableListOf()
        checkIn.photos?.front?.let {
            list.add(
                PhotoDataWrap(
                    it,
                    CheckInImageType.FRONT,
                    it.identifier ?: checkIn.photos?.identifier!!,
                    checkIn.photos?.aspect!!
                )
            )
        }

        checkIn.photos?.side?.let {
            list.add(
                PhotoDataWrap(
                    it,
                    CheckInImageType.SIDE,
                    it.identifier ?: checkIn.photos?.identifier!!,
                    checkIn.photos?.aspect!!
                )
            )
        }

        checkIn.photos?.back?.let {
            list.add(
                PhotoDataWrap(
                    it,
                    CheckInImageType.BACK,
                    it.identifier ?: checkIn.photos?.identifier!!,
                    checkIn.photos?.aspect!!
                )
            )
        }
        return list
    }

    /**
     * Overwrites checkIn.photos and checkIn.measurements in place and returns that same instance,
     * so callers holding checkIn see the edits. Only photos whose imageData is set are kept. Each
     * keeps its own identifier and otherwise falls back to the wrap's identifier.
     */
    override fun toDataObject(): Any {
        var front: PhotoData? = null
        var side: PhotoData? = null
        var back: PhotoData? = null
        photos.forEach {
            if (it.photoData.imageData != null) {
                if (it.type == CheckInImageType.FRONT)
                    front = PhotoData(
                        it.photoData.completed,
                        (it.photoData.imageData!!),
                        it.photoData.identifier ?: it.identifier
                    )
                if (it.type == CheckInImageType.SIDE)
                    side = PhotoData(
                        it.photoData.completed,
                        (it.photoData.imageData!!),
                        it.photoData.identifier ?: it.identifier
                    )
                if (it.type == CheckInImageType.BACK)
                    back = PhotoData(
                        it.photoData.completed,
                        (it.photoData.imageData!!),
                        it.photoData.identifier ?: it.identifier
                    )
            }
        }
        // The aspect is written as a fixed 2/3 here, whatever aspect was loaded.
        checkIn.photos = Photo(2F / 3F, identifier, back, front, side)

        // The measurements map is replaced as a whole, so keys missing from the measurements list
        // are dropped from the check-in.
        val map: HashMap<String, Double?> = hashMapOf()
        measurements.forEach {
            map[it.key] = it.value
        }
        checkIn.measurements = map

        return checkIn
    }

    /**
     * Returns a map with "measurements" and "photos" keys, both always present. The photos map may
     * be empty. Each photo with imageData is stored under "front", "side" or "back", with
     * completed set to true.
     */
    override fun toHashMap(): HashMap<String, Any> {
        val map: HashMap<String, Any> = hashMapOf()
        photos.forEach {
            if (it.photoData.imageData != null) {
                if (it.type == CheckInImageType.FRONT)
                    map["front"] = hashMapOf<String, Any>(
                        "completed" to true,
                        "image_data" to
                                if (File(FileUtils.getLocalFilePath(it.fileName())).exists()) {
                                    ImageCompressionUtil.encode(
                                        Uri.fromFile(
                                            File(
                                                FileUtils.getLocalFilePath(
                                                    it.fileName()
                                                )
                                            )
                                        )
                                    )
                                } else it.photoData.imageData!!
                    )
                if (it.type == CheckInImageType.SIDE)
                    map["side"] = hashMapOf<String, Any>(
                        "completed" to true,
                        "image_data" to
                                if (File(FileUtils.getLocalFilePath(it.fileName())).exists()) {
                                    ImageCompressionUtil.encode(
                                        Uri.fromFile(
                                            File(
                                                FileUtils.getLocalFilePath(
                                                    it.fileName()
                                                )
                                            )
                                        )
                                    )
                                } else it.photoData.imageData!!
                    )
                if (it.type == CheckInImageType.BACK)
                    map["back"] = hashMapOf<String, Any>(
                        "completed" to true,
                        "image_data" to
                                if (File(FileUtils.getLocalFilePath(it.fileName())).exists()) {
                                    ImageCompressionUtil.encode(
                                        Uri.fromFile(
                                            File(
                                                FileUtils.getLocalFilePath(
                                                    it.fileName()
                                                )
                                            )
                                        )
                                    )
                                } else it.photoData.imageData!!
                    )
            }
        }

        // Aspect and identifier are added only when at least one photo entry was written, so a
        // check-in without images sends an empty photos map.
        if (map.keys.size > 0) {
            map["aspect"] = 2F / 3F
            map["identifier"] = identifier
        }

        val maps: HashMap<String, Any> = hashMapOf()
        measurements.forEach {
            maps[it.key] = it.value
        }

        val main: HashMap<String, Any> = hashMapOf()
        main["measurements"] = maps
        main["photos"] = map

        return main
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the path, then the check-in, then forEdit as 1 or 0. The private constructor reads
     * them back in exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_path)
        checkIn.writeToParcel(parcel, 0)
        parcel.writeInt((if (forEdit) 1 else 0))
    }

    /**
     * Photos, measurements and identifier are not parcelled. They are rebuilt from checkIn, so the
     * current user's measurement settings at read time shape the lists.
     */
    private constructor(source: Parcel) : this(
        source.readString()!!,
        CheckIn.CREATOR.createFromParcel(source),
        source.readInt() != 0
    )
}
