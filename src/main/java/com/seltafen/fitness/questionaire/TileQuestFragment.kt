/*
 * Shows one questionnaire question as a vertical list of answer tiles: the preset options, options
 * the user added earlier, and an optional tile for typing a new one. onQuestion builds the adapter
 * and calls postList, which rebuilds the whole list from the question cell, its saved answers and
 * a list stored under the question title. Clicks, additions and deletions come back through the
 * adapter's listener interfaces; additions and deletions rewrite the stored list and call postList
 * again. onNext gathers the selected and typed texts into an AnswerCell on the question cell and
 * returns it.
 */
package com.seltafen.fitness.questionaire

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.repository.data.AddTileCell
import com.seltafen.repository.data.AnswerCell
import com.seltafen.repository.data.OptionCell
import com.seltafen.repository.data.QuestionCell
import com.seltafen.repository.data.QuestionType

import kotlinx.android.synthetic.main.tile_fragment.view.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class TileQuestFragment : BaseQuestFragment(), TileQuestAdapter.AddTileListener, OnCellClickListner,
    TileQuestAdapter.TileQuestListener {

    override val viewModel: CheckInQuestionnaireViewModel by viewModel()
    /**
     * Stays null until onQuestion runs, so the safe calls elsewhere do nothing before then.
     */
    private var adapter: TileQuestAdapter? = null


    companion object {
        /**
         * The question travels as a Parcelable argument under key_question_cell.
         */
        fun instance(questionCell: QuestionCell): TileQuestFragment {
            val tileQuestFragment = TileQuestFragment()
            val bundle = Bundle()
            bundle.putParcelable("key_question_cell", questionCell)
            tileQuestFragment.arguments = bundle
            return tileQuestFragment
        }
    }

    override fun onQuestion(questionCell: QuestionCell) {
        requireView().tvHeader.text = questionCell.question.title
        adapter = TileQuestAdapter(this, this, this)
        requireView().rvTile.layoutManager = LinearLayoutManager(activity,RecyclerView.VERTICAL,false)
        requireView().rvTile.adapter = adapter
        postList()

    }

    override fun onNext(): QuestionCell? {
        val list = mutableListOf<String>()
        // Selected tiles contribute their option text in list order.
        adapter?.items?.filterIsInstance(OptionCell::class.java)?.forEach {
            if (it.isSelected == true) {
                list.add(it.option)
            }
        }
        adapter?.items?.filterIsInstance(AddTileCell::class.java)?.forEach {
            // Typed text is answered and also persisted through onItemAdded, so it appears as a
            // user-added tile next time.
            if (!it.text.isNullOrEmpty()) {
                it.text?.let { text ->
                    list.add(text)
                    onItemAdded(text)
                }
            }
        }
        // Without a question id no answer is attached and the cell is returned unchanged.
        questionCell?.question?.id?.let {
            questionCell?.answer = AnswerCell(
                it, list
            )
        }
        return questionCell
    }

    private fun postList() {
        val arrayList = mutableListOf<Cell>()
        val optionList = questionCell?.options
        val answerList = questionCell?.answer?.answers
        // User-added options are stored per question title, so two questions with the same title
        // share one list.
        val idList = questionCell?.question?.title?.let { getArrayList(it) }
        optionList?.forEach {
            // Selection is restored by matching text: options A and B with saved answers [B] give
            // A unselected and B selected.
            it.isSelected = answerList?.contains(it.option) == true
            arrayList.add(it)
        }
        idList?.forEach {
            // A stored option is preselected when it also appears among the saved answers.
            arrayList.add(OptionCell(it!!, (answerList?.contains(it) == true), true))
        }
        if (questionCell?.question?.enableUserText == true) {
            // The text-entry tile is always appended last.
            arrayList.add(AddTileCell(false))
        }
        adapter?.update(arrayList)
    }

    override fun onItemAdded(text: String) {
        questionCell?.question?.title?.let {
            // Converting to a set drops duplicates, so adding "Yoga" twice keeps a single entry.
            val list = getArrayList(it).toMutableSet()
            list.add(text)
            saveArrayList(ArrayList(list.toMutableList()), it)
            postList()
        }

    }

    override fun onAddClicked() {
        // For single-select questions, opening the text entry clears the other selections.
        if (questionCell?.question?.type == QuestionType.SINGLE_SELECT.value) {
            adapter?.items?.filterIsInstance(OptionCell::class.java)?.forEach {
                it.isSelected = false
            }
            // The range stops one short of itemCount: with 5 items, positions 0 to 3 refresh and
            // the last tile does not.
            adapter?.notifyItemRangeChanged(0, adapter?.itemCount?.minus(1)!!)

        }
    }

    override fun onCellClick(cell: Cell) {
        when (cell) {
            is OptionCell -> {
                // Single-select clears all OptionCells before marking the tapped one; multi-select
                // flips only the tapped cell.
                if (questionCell?.question?.type == QuestionType.SINGLE_SELECT.value) {
                    adapter?.items?.filterIsInstance(OptionCell::class.java)?.forEach {
                        it.isSelected = false
                    }
                    cell.isSelected = true
                } else {
                    cell.isSelected = cell.isSelected?.not()
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDelete(optionCell: OptionCell) {
        questionCell?.question?.title?.let {
            val list = getArrayList(it)
            // remove drops only the first matching entry from the stored list.
            list.remove(optionCell.option)
            saveArrayList(list, it)
            // Rebuilding the list removes the deleted tile from the screen.
            postList()
        }
    }


    override fun getLayoutRes(): Int {
        return R.layout.tile_fragment
    }
}
