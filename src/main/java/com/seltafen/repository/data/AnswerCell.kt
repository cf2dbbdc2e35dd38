/*
 * Parcelable pair of a question id and its answer strings; the parcel is written and read by hand,
 * field by field.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

data class AnswerCell(
    val qId : String,
    val answers : List<String>

) : Parcelable{

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(qId)
        parcel.writeStringList(answers)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AnswerCell> = Creator()
    }

    class Creator : Parcelable.Creator<AnswerCell> {
        override fun createFromParcel(parcel: Parcel): AnswerCell {
            // Reads in write order, qId then the list; the non-null asserts throw if either value
            // is missing.
            return AnswerCell(parcel.readString()!!, parcel.createStringArrayList()!!)
        }

        override fun newArray(size: Int): Array<AnswerCell?> {
            return arrayOfNulls(size)
        }
    }
}
