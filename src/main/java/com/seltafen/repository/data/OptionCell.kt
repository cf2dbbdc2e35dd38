/*
 * Represents one selectable answer option as a UI cell that can be parcelled. Each nullable
 * Boolean is stored as a presence flag followed, only when present, by a 1 or 0 value.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.ui.cell.Cell

data class OptionCell(
    val option: String,
    var isSelected: Boolean? = false,
    val isUserAdded: Boolean? = false
): Cell, Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(option)
        // A null isSelected writes a single 0 and no value int, so the reader must check the flag
        // before reading a second int.
        if (isSelected != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isSelected == true) 1 else 0)     // 1 for true. 0 for false.
        } else {
            parcel.writeInt(0)
        }
        if (isUserAdded != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isUserAdded == true) 1 else 0)     // 1 for true. 0 for false.
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<OptionCell> {
        override fun createFromParcel(parcel: Parcel): OptionCell {
            // Constructor arguments are evaluated left to right, which keeps the reads in write
            // order, and a null string read back becomes an empty option.
            return OptionCell(parcel.readString() ?: "",
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null)
        }

        override fun newArray(size: Int): Array<OptionCell?> {
            return arrayOfNulls(size)
        }
    }
}
