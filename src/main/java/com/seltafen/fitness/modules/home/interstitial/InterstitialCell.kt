/*
 * Holds the title, optional description and image, and up to two call-to-action title and action
 * pairs for an interstitial cell, and lets the cell travel through an Android Parcel.
 * writeToParcel writes all seven fields as strings in declaration order, and CREATOR reads them
 * back in that same order.
 */
package com.seltafen.fitness.modules.home.interstitial

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.ui.cell.Cell

data class InterstitialCell(
    val title: String,
    val desc: String? = null,
    val imageUrl: String? = null,
    val cta1Title: String?,
    val cta1Action: String? = null,
    val cta2Title: String? = null,
    val cta2Action: String? = null,
) : Cell, Parcelable {

    companion object CREATOR : Parcelable.Creator<InterstitialCell> {
        override fun createFromParcel(inp: Parcel): InterstitialCell {
            // Parcel reads are positional, so this order must match writeToParcel exactly. Title
            // is asserted non-null because the constructor requires it.
            return InterstitialCell(
                inp.readString()!!,
                inp.readString(),
                inp.readString(),
                inp.readString(),
                inp.readString(),
                inp.readString(),
                inp.readString()
            )
        }

        override fun newArray(size: Int): Array<InterstitialCell?> {
            return arrayOfNulls(size)
        }

    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(imageUrl)
        parcel.writeString(cta1Title)
        parcel.writeString(cta1Action)
        parcel.writeString(cta2Title)
        parcel.writeString(cta2Action)
    }
}
