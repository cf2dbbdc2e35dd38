/*
 * Wraps a Firestore list of Question objects and makes it Parcelable: writeToParcel writes a
 * presence flag, the count and each Question in order, and CREATOR reads them back in that same
 * order, so the two must change together.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class Questionnaire(
    @get:PropertyName("questions") @set:PropertyName("questions") var questions: List<Question>? = null
) : Model(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // 1 marks a present list, followed by its size and items; 0 marks null
        if (questions != null) {
            parcel.writeInt(1)
            parcel.writeInt(questions!!.size)
            for (obj in questions!!) {
                obj.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<Questionnaire> {
        override fun createFromParcel(`in`: Parcel): Questionnaire {
            return Questionnaire(`in`.run {
                if (`in`.readInt() != 0) {
                    // The count sets the list's initial capacity and then counts down once per
                    // Question read, so an empty list reads back as empty, not null.
                    var i = `in`.readInt()
                    ArrayList<Question>(i).apply {
                        while (i != 0) {
                            add(Question.CREATOR.createFromParcel(`in`))
                            i--
                        }
                    }
                } else {
                    // A zero flag restores a null list.
                    null
                }
            })
        }

        override fun newArray(size: Int): Array<Questionnaire?> {
            return arrayOfNulls(size)
        }
    }
}
