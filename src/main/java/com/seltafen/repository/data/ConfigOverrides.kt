/*
 * Carries three optional nested Parcelable configurations, an optional map of ExploreConfig by
 * string key, a list of activity strings and a nullable flag, and lets them pass between Android
 * components as a Parcelable. The parcel constructor and writeToParcel must stay in step: both
 * handle the fields in the same order, with a 1/0 presence flag before each nullable value.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, which
 * Firestore needs when mapping a document to this class.
 */
data class ConfigOverrides(
    @PropertyName("checkin_config") var checkin_config: CheckInConfig? = null,
    @get:PropertyName("cal_config") @set:PropertyName("cal_config") var calConfig: CalConfig? = null,
    @PropertyName("questionnaire") var questionnaire: OnBoardingData? = null,
    @get:PropertyName("explore_config") @set:PropertyName("explore_config") var exploreConfig: HashMap<String,ExploreConfig>? = null,
    @PropertyName("activities") var activities: List<String>? = arrayListOf(),
    @PropertyName("dm_is_support_channel")
    var dm_is_support_channel: Boolean? = null
) : Parcelable {
    /**
     * A flag of 0 yields null for that field; any other flag means the value follows.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) CheckInConfig.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) CalConfig.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) OnBoardingData.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) {
            // After the flag comes the entry count, then a string key and a serialized value for
            // each entry.
            val len = parcel.readInt()
            val exploreConfig = HashMap<String, ExploreConfig>(len)
            for (i in 0 until len)
                exploreConfig.put(parcel.readString(), parcel.readSerializable() as ExploreConfig)
            exploreConfig
        } else {
            null
        },
        parcel.createStringArrayList(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null
    ) {
    }

    /**
     * Adding a field means writing it here at the same position where the parcel constructor reads
     * it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val checkinConfig = checkin_config
        if (checkinConfig != null){
            parcel.writeInt(1)
            checkinConfig.writeToParcel(parcel, 0)
        } else{
            parcel.writeInt(0)
        }
        val calConfig = calConfig
        if (calConfig != null){
            parcel.writeInt(1)
            calConfig.writeToParcel(parcel, 0)
        } else{
            parcel.writeInt(0)
        }
        val questionnaire = questionnaire
        if (questionnaire != null){
            parcel.writeInt(1)
            questionnaire.writeToParcel(parcel, 0)
        } else{
            parcel.writeInt(0)
        }
        val exploreConfig = exploreConfig
        if (exploreConfig != null){
            parcel.writeInt(1)
            parcel.writeInt(exploreConfig.size)
            for ((k,v) in exploreConfig){
                parcel.writeString(k)
                // Values go through Java serialization rather than Parcelable, so ExploreConfig
                // must be Serializable.
                parcel.writeSerializable(v)
            }
        } else{
            parcel.writeInt(0)
        }
        // writeStringList marks a null list itself, so no presence flag is written.
        parcel.writeStringList(activities)
        val dmIsSupportChannel = dm_is_support_channel
        if (dmIsSupportChannel != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (dmIsSupportChannel) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConfigOverrides> {
        override fun createFromParcel(parcel: Parcel): ConfigOverrides {
            return ConfigOverrides(parcel)
        }

        override fun newArray(size: Int): Array<ConfigOverrides?> {
            return arrayOfNulls(size)
        }
    }
}
