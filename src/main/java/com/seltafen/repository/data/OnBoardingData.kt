/*
 * Wraps the onboarding question list so it can be loaded from Firestore and written to an Android
 * Parcel. writeToParcel and CREATOR handle the same sequence of ints and nested Question records,
 * so the two must change together.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import java.util.ArrayList

data class OnBoardingData(
    @get:PropertyName("questions")
    @set:PropertyName("questions")
    var questions: List<Question>? = null
) : Model(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 1 or 0 marks whether the list exists, so a null list and an empty one stay
        // distinct after a round trip: an empty list writes 1 then 0.
        if (questions != null) {
            parcel.writeInt(1)
            parcel.writeInt(questions?.size ?: 0)
            for (question in (questions ?: arrayListOf())) {
                question.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<OnBoardingData> {
        override fun createFromParcel(parcel: Parcel): OnBoardingData {
            // Reads the flag first, and for a present list reads the count and then that many
            // Question records, each of which must consume exactly what Question.writeToParcel
            // wrote.
            val questions = if (parcel.readInt() != 0) {
                val arrayListSize = parcel.readInt()
                val list = ArrayList<Question>(arrayListSize)
                for (i in 0 until arrayListSize) {
                    val valuesList = Question.CREATOR.createFromParcel(parcel)
                    list.add(valuesList)
                }
                list
            } else {
                null
            }
            return OnBoardingData(questions)
        }

        override fun newArray(size: Int): Array<OnBoardingData?> {
            return arrayOfNulls(size)
        }
    }
}
