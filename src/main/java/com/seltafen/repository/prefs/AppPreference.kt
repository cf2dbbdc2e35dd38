/*
 * Wraps one SharedPreferences store with typed getters and setters for workout and audio settings,
 * permission-asked flags, ids, counters and per-decision interstitial rules. Every setter writes
 * with apply(), so the value is readable at once from memory while the disk write finishes later.
 * Keys come from private fields, top-level constants or inline literals. Several Boolean getters
 * return null when their key was never written, so callers can tell unset from false; their
 * setters store false for a null argument, so a key once written stays present.
 */
package com.seltafen.repository.prefs

import android.content.SharedPreferences
import com.seltafen.repository.core.TrainerRepository

/**
 * All state lives in the injected sharedPreferences, so separate instances over the same store see
 * the same values.
 */
class AppPreference(private val sharedPreferences: SharedPreferences) {
    private val workoutAutoScrollKey = "autoScroll"
    private val chatUserUnreadCount = "userUnreadCount"

    /**
     * Lets callers read or edit keys that have no accessor here.
     */
    fun getSharedPrefs(): SharedPreferences {
        return sharedPreferences
    }

    /**
     * A null id is written as a null string, which SharedPreferences treats as removing the key,
     * so getUserId then returns null.
     */
    fun setUserId(id: String?) {
        sharedPreferences.edit().putString("user_uuid", id).apply()
    }

    fun getUserId(): String? = sharedPreferences.getString("user_uuid", null)

    /**
     * Null is stored as false rather than clearing the key, so after any call the getter stops
     * returning null.
     */
    fun setAutoScrollEnabled(enabled: Boolean?) {
        sharedPreferences.edit().putBoolean(workoutAutoScrollKey, enabled ?: false).apply()
    }

    /**
     * Null means never written; contains has already confirmed the key, so the default true passed
     * to getBoolean is not reached.
     */
    fun getAutoScrollEnabled(): Boolean? {
        return if (sharedPreferences.contains(workoutAutoScrollKey)) {
            sharedPreferences.getBoolean(workoutAutoScrollKey, true)

        } else {
            null
        }
    }

    fun setVideoMute(enabled: Boolean?) {
        sharedPreferences.edit().putBoolean(workoutVideoMuteKey, enabled ?: false).apply()
    }

    /**
     * Null until setVideoMute has run once.
     */
    fun getVideoMute(): Boolean? {
        return if (sharedPreferences.contains(workoutVideoMuteKey)) {
            sharedPreferences.getBoolean(workoutVideoMuteKey, false)

        } else {
            null
        }
    }

    /**
     * Unlike the nullable flags, this one has no unset state: the getter reports true until
     * written.
     */
    fun setBgMusic(enabled: Boolean) {
        sharedPreferences.edit().putBoolean(workoutBGMusicKey, enabled).apply()
    }

    fun getBgMusic(): Boolean {
        return sharedPreferences.getBoolean(workoutBGMusicKey, true)
    }

    fun setShowVideo(enabled: Boolean) {
        sharedPreferences.edit().putBoolean(workoutShowVideoKey, enabled).apply()
    }

    fun getShowVideo(): Boolean {
        return sharedPreferences.getBoolean(workoutShowVideoKey, true)
    }

    /**
     * Same null-to-false rule as the other nullable flags.
     */
    fun setLogRepWeight(enabled: Boolean?) {
        sharedPreferences.edit().putBoolean(workoutLogRepWeightKey, enabled ?: false).apply()
    }

    fun getLogRepWeight(): Boolean? {
        return if (sharedPreferences.contains(workoutLogRepWeightKey)) {
            sharedPreferences.getBoolean(workoutLogRepWeightKey, true)

        } else {
            null
        }
    }

    /**
     * The getter returns -1 when nothing is stored; a stored 0 comes back as 0, but a stored -1
     * cannot be told apart from absent.
     */
    fun setUserUnReadCount(count: Long) {
        sharedPreferences.edit().putLong(chatUserUnreadCount, count).apply()
    }

    fun getUserUnReadCount(): Long {
        return sharedPreferences.getLong(chatUserUnreadCount, -1)
    }

    fun setLastShownCheckInCard(time: Long) {
        sharedPreferences.edit().putLong("home_check_in_data", time).apply()
    }

    /**
     * -1 means no value has been recorded.
     */
    fun getLastShownCheckInCard(): Long {
        return sharedPreferences.getLong("home_check_in_data", -1)
    }

    fun setTtsEnabled(enabled: Boolean?) {
        sharedPreferences.edit().putBoolean(ttsEnabledKey, enabled ?: false).apply()
    }

    /**
     * Null until written; callers choose the default.
     */
    fun getTtsEnabled(): Boolean? {
        return if (sharedPreferences.contains(ttsEnabledKey)) {
            sharedPreferences.getBoolean(ttsEnabledKey, false)

        } else {
            null
        }
    }

    fun setExerciseDing(enabled: Boolean?) {
        sharedPreferences.edit().putBoolean(exerciseDingKey, enabled ?: false).apply()
    }

    fun getExerciseDing(): Boolean? {
        return if (sharedPreferences.contains(exerciseDingKey)) {
            sharedPreferences.getBoolean(exerciseDingKey, false)

        } else {
            null
        }
    }

    /**
     * A missing key comes back as an empty string, never null.
     */
    fun getExclusiveLoginToken(): String {
        return sharedPreferences.getString(exclusiveLoginToken, "") ?: ""
    }

    fun setExclusiveLoginToken(token: String) {
        sharedPreferences.edit().putString(exclusiveLoginToken,token).apply()
    }

    /**
     * Each permission-asked flag reads false until its setter has stored a value.
     */
    fun getCamera_permission_asked() = sharedPreferences.getBoolean(camera_permission, false)

    fun setCamera_permission_asked(asked: Boolean) {
        sharedPreferences.edit().putBoolean(camera_permission, asked).apply()
    }

    fun getMic_permission_asked() = sharedPreferences.getBoolean(mic_permission, false)

    fun setMic_permission_asked(asked: Boolean) {
        sharedPreferences.edit().putBoolean(mic_permission, asked).apply()
    }

    fun isAudioRecordingPermissionAsked() = sharedPreferences.getBoolean(audioRecordingPermission, false)

    fun setAudioRecordingPermissionAsked(asked:Boolean) {
        sharedPreferences.edit().putBoolean(audioRecordingPermission, asked).apply()
    }

    fun isWriteExternalStoragePermissionAsked() = sharedPreferences.getBoolean(writeExternalStoragePermission, false)

    fun setWriteExternalStoragePermissionAsked(asked:Boolean) {
        sharedPreferences.edit().putBoolean(writeExternalStoragePermission, asked).apply()
    }

    /**
     * A missing, empty or whitespace-only id gives "demotrainer"; any other value is returned
     * untrimmed, so " abc" stays " abc".
     */
    fun getTrainerId(): String {
        val clientId = sharedPreferences.getString("user_cid_for_common_app", "") ?: ""

        return if (clientId.trim().isEmpty()) {
            "demotrainer"
        } else {
            clientId
        }
    }

    fun setTrainerId(clientId: String) {
        sharedPreferences.edit().putString("user_cid_for_common_app", clientId).apply()
    }

    /**
     * Compares two fixed literals, so every call returns false.
     */
    fun isCommonApp() = "demotrainer"=="fb"

    fun isFitbitEnabled(): Boolean = true

    /**
     * A missing trainer, nested trainer, features or google_fit value gives false, since null ==
     * true is false.
     */
    fun isGoogleFitEnabled(): Boolean {
        if (isCommonApp()) return true
        return TrainerRepository.getTrainer()?.trainer?.features?.google_fit == true
    }

    /**
     * Empty string when no sync time has been stored.
     */
    fun getLast_tracker_sync_time(): String {
        return sharedPreferences.getString(tracker_sync_time, "") ?: ""
    }

    fun setLast_tracker_sync_time(time: String) {
        sharedPreferences.edit().putString(tracker_sync_time, time).apply()
    }

    fun isTrainerOwner(): Boolean = sharedPreferences.getBoolean("trainer_owner", false)

    fun setTrainerOwner(isOwner: Boolean) {
        sharedPreferences.edit().putBoolean("trainer_owner", isOwner).apply()
    }

    /**
     * Empty string when no group chat is stored.
     */
    fun getSelectedGroupChat(): String {
        return sharedPreferences.getString(selectedGroupChatKey, "") ?: ""
    }

    fun setSelectedGroupChat(token: String) {
        sharedPreferences.edit().putString(selectedGroupChatKey, token).apply()
    }

    fun setSchedulePickerShown(shown: Boolean){
        sharedPreferences.edit().putBoolean("isSchedulePickerShown", shown).apply()
    }

    fun isSchedulePickerShown() = sharedPreferences.getBoolean("isSchedulePickerShown", false)

    /**
     * The setter overwrites rather than increments, so callers read, add and write back
     * themselves.
     */
    fun getWoWearableDialogCounter () = sharedPreferences.getInt("WorkoutWearableDialogCounter",0)

    fun setWoWearableDialogCounter (counter:Int) = sharedPreferences.edit().putInt("WorkoutWearableDialogCounter",counter).apply()

    /**
     * No setter for this key or privacy_policy exists in this class; both read empty until
     * something else stores them.
     */
    fun getTermsAndConditions(): String = sharedPreferences.getString("terms_and_condition", "") ?: ""

    fun getPrivacyPolicy(): String = sharedPreferences.getString("privacy_policy", "") ?:""

    /**
     * Both numbers are packed into one string stored under decisionId itself, so (3, 1700) becomes
     * "3:1700", and a decisionId equal to another key in this store would overwrite it.
     */
    fun saveInterstitialRules(decisionId: String, countPurchase: Int, lastShown: Long) {
        val encodedValue = "$countPurchase:$lastShown"
        sharedPreferences.edit().putString(decisionId, encodedValue).apply()
    }

    /**
     * Results go to the callback rather than a return value; an absent key gives (-1, -1).
     */
    fun getInterstitialRules(decisionId: String, block: (Int, Long) -> Unit) {
        if (!sharedPreferences.contains(decisionId)) {
            block.invoke(-1 , -1L)
            return
        }

        // Stored as "count:lastShown"
        val value = sharedPreferences.getString(decisionId, "-1:-1")?.split(":")
        // Each half is parsed on its own, so "3:x" gives (3, -1) and "5" gives (5, -1).
        val countPurchase = value?.getOrNull(0)?.toIntOrNull() ?: -1
        val lastShown = value?.getOrNull(1)?.toLongOrNull() ?: -1L

        block.invoke(countPurchase , lastShown)
    }
}

/**
 * Top-level and public, so other code can refer to the same keys the accessors above use.
 */
const val workoutBGMusicKey = "bgMusic"
const val workoutVideoMuteKey = "videoMute"
const val workoutShowVideoKey = "showVideo"
const val workoutLogRepWeightKey = "logRepWeight"

const val camera_permission = "camera_permission"
const val mic_permission = "mic_permission"
const val audioRecordingPermission = "audioRecording"
const val writeExternalStoragePermission = "writeStorage"

const val ttsEnabledKey = "ttsEnabledKey"
const val exerciseDingKey = "exerciseDingKey"

const val exclusiveLoginToken="exclusiveLoginToken"

const val selectedGroupChatKey = "selectedGroupChat"

const val tracker_sync_time = "tracker_sync_time"
