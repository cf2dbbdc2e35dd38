/*
 * Pairs a Question with its optional answer and option cells as one list Cell, and makes the whole
 * group Parcelable. writeToParcel puts a 1 or 0 presence flag before the answer and before the
 * option list. CREATOR reads those flags back in the same order.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.seltafen.fitness.ui.cell.Cell
import java.util.ArrayList

data class QuestionCell(val question: Question, var answer: AnswerCell?, var options: List<OptionCell>?) : Cell, Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeParcelable stores the class name with the object, so the read side needs a class
        // loader to rebuild it.
        parcel.writeParcelable(question, flags)
        if (answer != null){
            parcel.writeInt(1)
            // The answer is written inline, without a class name, so it must be read back through
            // AnswerCell.CREATOR directly and not with readParcelable.
            answer!!.writeToParcel(parcel, 0)
        }
        else {
            parcel.writeInt(0)
        }
        if (options != null){
            parcel.writeInt(1)
            val size = options!!.size
            // The size goes first and each cell follows it, so three options write 1, 3, then
            // three cell bodies.
            parcel.writeInt(size)
            for ( elem in options!!) {
                elem.writeToParcel(parcel, 0)
            }
        }
        else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Creator<QuestionCell?> = object : Creator<QuestionCell?> {
            override fun createFromParcel(`in`: Parcel): QuestionCell {
                val question = `in`.readParcelable<Question>(QuestionCell::class.java.classLoader)
                var answerCell: AnswerCell? = null
                if (`in`.readInt() != 0) {
                    answerCell = AnswerCell.CREATOR.createFromParcel(`in`)
                }
                var options: ArrayList<OptionCell>? = null
                if (`in`.readInt() != 0) {
                    options = ArrayList()
                    // The stored count is decremented to zero; a count of 0 gives an empty list.
                    var i = `in`.readInt()
                    while (i != 0) {
                        options.add(OptionCell.CREATOR.createFromParcel(`in`))
                        i--
                    }
                }
                return QuestionCell(question!!, answerCell, options)
            }

            override fun newArray(size: Int): Array<QuestionCell?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
