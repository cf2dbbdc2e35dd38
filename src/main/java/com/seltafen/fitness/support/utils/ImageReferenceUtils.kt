/*
 * Builds Firebase Storage references for chat, check-in and profile images. Most paths are rooted
 * at the signed-in user's folder under user_profiles; group chats instead live under
 * companies/<groupId>/groupChats. Upload paths end in the original folder. Download paths pick a
 * size folder from ImageType based on screen size and whether a full view is wanted. Chat
 * attachments, videos and audio skip size folders and use the attachment folder in both
 * directions. The user root is rebuilt on every call, so it follows whatever user document
 * FirestoreUtils reports at that moment.
 */
package com.seltafen.fitness.support.utils

import com.seltafen.fitness.support.extension.ScreenSize
import com.seltafen.fitness.support.extension.getScreenSize
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import org.koin.core.KoinComponent
import org.koin.core.inject

object ImageReferenceUtils : KoinComponent {

    private val firebaseStorage = FirebaseStorage.getInstance()

    /**
     * Injected by Koin on first access; it is read only when building the trainer profile
     * reference.
     */
    private val preference: AppPreference by inject()

    private val userProfileStorageReference: StorageReference by lazy {
        storageRef().child(FirebaseStorageConst.PROFILE)
    }

    private val trainerProfileStorageReference: StorageReference by lazy {
        firebaseStorage.getReference(FirebaseStorageConst.COMPANIES)
            .child(preference.getTrainerId())
            .child(FirebaseStorageConst.PROFILE)
    }

    /**
     * Root for the current user, user_profiles/<id of the user document>, computed on each call
     * rather than cached.
     */
    fun storageRef() =
        firebaseStorage.getReference(FirebaseStorageConst.USER_PROFILES_FOLDER).child(FirestoreUtils.getUserDocReference().id)

    private fun groupChatStorageRef(groupId: String) =
        firebaseStorage.getReference(getGroupChatStoragePath(groupId))

    fun getGroupChatStoragePath(groupId: String) =
        "${FirebaseStorageConst.COMPANIES}/${groupId}/${FirebaseStorageConst.GROUP_CHATS}"

    /**
     * A non-empty groupId selects companies/<groupId>/groupChats/chats; a null or empty one falls
     * back to the user's own chats folder.
     */
    fun chatStorageReference(groupId: String? = null): StorageReference {
        return if (!groupId.isNullOrEmpty()) {
            groupChatStorageRef(groupId).child(FirebaseStorageConst.CHATS)
        } else {
            storageRef().child(FirebaseStorageConst.CHATS)
        }
    }

    private fun checkInStorageReference() = storageRef().child(FirebaseStorageConst.CHECKINS)

    private fun userProfileStorageReference() = storageRef().child(FirebaseStorageConst.PROFILE)

    fun pathStorageReference(path: String) = firebaseStorage.getReference(path)

    fun getDownloadStorageRef(
        uploadFileType: UploadFileSource,
        fileName: String,
        isFullView: Boolean = false,
        basePath: String = ""
    ): StorageReference {

        // Full view steps up one size: NORMAL screens get the 1920 or 1280 folder, SMALL screens
        // the 1280 or 640 folder.
        val imageType = when (getScreenSize()) {
            ScreenSize.NORMAL -> {
                if (isFullView) ImageType.LARGE
                else ImageType.MEDIUM
            }
            ScreenSize.SMALL -> {
                if (isFullView) ImageType.MEDIUM
                else ImageType.SMALL
            }
        }

        // Passing getGroupChatStoragePath(groupId) as basePath yields the same chats root that
        // getUploadStorageRef uses for that group.
        val chatRef =
            if (basePath.isEmpty()) chatStorageReference() else pathStorageReference(basePath).child(FirebaseStorageConst.CHATS)

        val ref = when (uploadFileType) {
            UploadFileSource.CHAT_ATTACHMENT, UploadFileSource.CHAT_VIDEO, UploadFileSource.CHAT_AUDIO ->
                chatRef.child(FirebaseStorageConst.ATTACHMENT_IMAGES_FOLDER)
            // Example: CHAT, "a.jpg", NORMAL screen, not full view and empty basePath give
            // user_profiles/<userId>/chats/1280/a.jpg.
            UploadFileSource.CHAT -> chatRef.child(imageType.value)
            UploadFileSource.CHECK_IN -> checkInStorageReference().child(imageType.value)
            UploadFileSource.PROFILE -> userProfileStorageReference().child(imageType.value)
        }
        return ref.child(fileName)
    }

    fun getUploadStorageRef(
        uploadFileType: UploadFileSource,
        fileName: String,
        groupId: String? = null
    ): StorageReference {
        // Example: CHAT, "a.jpg" and groupId "g1" give
        // companies/g1/groupChats/chats/original/a.jpg.
        val chatRef = chatStorageReference(groupId)
        val ref = when (uploadFileType) {
            UploadFileSource.CHAT_ATTACHMENT, UploadFileSource.CHAT_VIDEO, UploadFileSource.CHAT_AUDIO ->
                chatRef.child(FirebaseStorageConst.ATTACHMENT_IMAGES_FOLDER)
            UploadFileSource.CHAT -> chatRef.child(originalFolder)
            UploadFileSource.CHECK_IN -> checkInStorageReference().child(originalFolder)
            UploadFileSource.PROFILE -> userProfileStorageReference().child(originalFolder)
        }
        return ref.child(fileName)
    }

    private object FirebaseStorageConst {

        const val USER_PROFILES_FOLDER = "user_profiles"
        const val COMPANIES = "companies"
        const val GROUP_CHATS = "groupChats"
        const val CHATS = "chats"
        const val ATTACHMENT_IMAGES_FOLDER = "attachment"
        const val CHECKINS = "checkins"
        const val PROFILE = "profile"
    }

    /**
     * Each value is a storage folder name; download paths use only LARGE, MEDIUM and SMALL, and
     * uploads use originalFolder instead of ORIGINAL.
     */
    enum class ImageType(val value: String) {
        ORIGINAL("original"),
        LARGE("1920"),
        MEDIUM("1280"),
        SMALL("640"),
        VERY_SMALL("240")
    }
}

const val originalFolder = "original"
const val attachmentFolder = "attachment"
const val videoFolder = "video"
const val audioFolder = "audio"
