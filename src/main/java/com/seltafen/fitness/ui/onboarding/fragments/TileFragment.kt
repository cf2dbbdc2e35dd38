/*
 * Shows one onboarding question as a vertical list of selectable tiles, optionally followed by a
 * cell for typing a custom answer, and reports to the host activity whether anything is selected.
 * viewInitialization loads the question by index, builds the cells in setData and wires the scroll
 * listener; the adapter callbacks then change selection, add, edit or delete tiles. Each callback
 * changes `list` and `tileData.optionsList` together, because a tile's position in `list` is also
 * the index of its text in the options. User-added texts are stored per question title with
 * saveArray and read back with getArray. saveDataToFirestore collects the selected texts, saves
 * them through the view model and then tells the host to move on.
 */
package com.seltafen.fitness.ui.onboarding.fragments

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.cell.TileAddCell
import com.seltafen.fitness.modules.profile.onboarding.cell.TileCell
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataSelected
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataUpdated
import com.seltafen.fitness.modules.profile.onboarding.model.layoutModels.TileAddModel
import com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments.AbstractTileFragment
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.helper.KeyboardVisibilityDetector
import com.seltafen.fitness.ui.helper.KeyboardVisibilityListener
import com.seltafen.fitness.ui.onboarding.adapter.TileAdapter
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.QuestionType
import com.seltafen.repository.data.SUBTYPES

/*
* Tile Fragment is use to render UI Of layout tile on Onboarding Screen
* */
class TileFragment : AbstractTileFragment(), TileAdapter.ItemButtonClick,
    TileAdapter.OnTileItemEdited, KeyboardVisibilityListener {

    /**
     * Set in viewInitialization from getData; if the fragment has no arguments it stays unset and
     * the subtype check that follows throws.
     */
    lateinit var tileData: OnBoardingViewModel.OnBoardingDataModel
    /**
     * User-added texts gathered in this fragment instance; on each add the stored texts are merged
     * in without duplicates and the whole list is saved under the question title.
     */
    private var addOtherArray: ArrayList<String> = ArrayList()
    /**
     * Stored user-added texts for this question as returned by getArray; delete and edit reload it
     * before changing it, so their save writes onto the latest stored copy.
     */
    private var getAddOtherArr: ArrayList<String> = ArrayList()
    lateinit var rvAdapter: TileAdapter
    private var currentFragmentIndex: Int? = 0
    /**
     * Cells handed to the adapter as the same list instance, so later changes here show after a
     * notify or updateArray call. TileCell positions match `tileData.optionsList` indexes, and
     * when user text is enabled a TileAddCell is added last.
     */
    val list = mutableListOf<Cell>()
    /**
     * Reused buffer of selected option texts, cleared at the start of each saveDataToFirestore
     * call.
     */
    private var value = arrayListOf<String>()
    private var isScrolling: Boolean = false
    private var currentTilePos: Int = 0
    /**
     * Text typed in the add cell and not yet turned into a tile; it becomes a tile when the add
     * cell scrolls away or on Next, and is then cleared so it cannot be added twice.
     */
    private var addedText: String = ""

    companion object {
        /**
         * The two argument keys set here are read back in viewInitialization and
         * finalizeKeyboardState.
         */
        fun newInstance(currentFragmentIndex: Int, isSkipping: Boolean = false) =
            TileFragment().apply {
                val args = Bundle()
                args.putInt("currentFragmentIndex", currentFragmentIndex)
                args.putBoolean("is_skipping", isSkipping)
                arguments = args
            }
    }

    /**
     * Order matters: the host is told "nothing selected" first, then setData and
     * checkIsDataSelected may switch that to true once the cells are built.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        activity?.let { KeyboardVisibilityDetector.setKeyboardVisibilityListener(it, this) }

        // getInt falls back to 0 when the key is missing; the result is null only when there are
        // no arguments at all.
        currentFragmentIndex = arguments?.getInt("currentFragmentIndex", 0)
        currentFragmentIndex?.let {
            tileData = getData(it)
        }
        // Gender tiles show localized labels, while saved gender values use fixed English strings;
        // setData and saveDataToFirestore convert between the two.
        if (tileData.subType == SUBTYPES.GENDER.value) {
            tileData.optionsList = mutableListOf(
                getString(R.string.genderMale),
                getString(R.string.genderFemale)
            )

            // The other gender is offered unless the trainer explicitly disallows it
            if (TrainerRepository.getTrainer()?.trainer?.features?.allowsOtherGender != false) {
                tileData.optionsList?.add(getString(R.string.genderOther))
            }
        }
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        (activity as OnDataSelected).onDataSelected(false)
        setData()
        checkIsDataSelected()
        finalizeKeyboardState()
    }

    /**
     * Reads the skip flag once and removes it from the arguments, so only the first view set up
     * after newInstance(..., true) keeps the keyboard open; later rebuilds of the view hide it.
     */
    private fun finalizeKeyboardState() {
        val isSkipping = arguments?.getBoolean("is_skipping", false) ?: false
        arguments?.remove("is_skipping")
        if (!isSkipping) {
            KeyboardUtil.alwaysHideKeyboard(activity)
        }
    }

    private fun setData() {
        getAddOtherArr = getArray(tileData.title.toString())

        // Each time a stored text is missing from the options, the whole stored list is appended.
        // Example: options [A, B], stored [X, Y]: X is missing, so the options become [A, B, X,
        // Y]; Y is then found and nothing more is added.
        if (getAddOtherArr.isNotEmpty()) {
            for (i in 0 until getAddOtherArr.size) {
                if (!tileData.optionsList!!.contains(getAddOtherArr[i])) {
                    tileData.optionsList!!.addAll(
                        tileData.optionsList!!.size,
                        getAddOtherArr
                    )
                }
            }
        }
        // The cells are built only once per fragment instance; when the view is rebuilt, the
        // existing cells and their selection state are reused.
        if (list.isEmpty()) {
            if (tileData.optionsList != null) {
                for (i in 0 until tileData.optionsList!!.size) {
                    // Options found among the saved values get a selected cell, and the host is
                    // told a selection exists; every other option gets an unselected cell.
                    if (tileData.valueList != null && tileData.valueList!!.isNotEmpty() && tileData.valueList!!.contains(
                            tileData.optionsList!![i]
                        )
                    ) {
                        list.add(
                            TileCell(
                                TileAddModel(
                                    tileData.optionsList!![i],
                                    true,
                                    type = tileData.type,
                                    isUserAdded = false
                                ),
                                true
                            )
                        )
                        (activity as OnDataSelected).onDataSelected(true)
                    } else {
                        list.add(
                            TileCell(
                                TileAddModel(
                                    tileData.optionsList!![i],
                                    type = tileData.type,
                                    isSelected = false
                                ),
                                false,
                                true
                            )
                        )
                    }
                }
                // A second pass over the saved values marks them on the matching tile. Stored
                // gender strings are first turned into localized labels, and any unknown value
                // becomes the male label.
                tileData.valueList?.forEach {
                    var item = it
                    if (tileData.subType == SUBTYPES.GENDER.value) {
                        item = when (it) {
                            "Male" -> getString(R.string.genderMale)
                            "Female" -> getString(R.string.genderFemale)
                            "Prefer not to say" -> getString(R.string.genderOther)
                            else -> getString(R.string.genderMale)
                        }
                    }
                    // Saved values that already match an option are marked selected on that tile,
                    // so no duplicate tile is added.
                    if (tileData.optionsList?.contains(item) == true) {
                        // Replaces the cell at the option's own index; this works because the
                        // cells were just added in the same order as the options.
                        list[tileData.optionsList!!.indexOf(item)] = TileCell(
                            TileAddModel(
                                item,
                                true,
                                type = tileData.type,
                                isUserAdded = false
                            ),
                            true
                        )
                        (activity as OnDataSelected).onDataSelected(true)
                        // Skips to the next saved value, like continue in a loop.
                        return@forEach
                    }
                    // A saved value that is not among the options is appended both to the options
                    // and to the cells, which keeps their indexes in line.
                    tileData.optionsList?.add(item)
                    list.add(
                        TileCell(
                            TileAddModel(
                                item,
                                true,
                                type = tileData.type,
                                isUserAdded = !tileData.optionsList!!.contains(item)
                            ),
                            true
                        )
                    )
                    (activity as OnDataSelected).onDataSelected(true)
                }
                // The add cell is added after all option cells, so it stays the last item; the
                // other methods rely on that.
                if (tileData.enableUserText) {
                    list.add(TileAddCell())
                }
            }
        }
        rvAdapter = TileAdapter(list, this, this)

        requireView().findViewById<RecyclerView>(R.id.rvTile).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvTile).adapter = rvAdapter
        requireView().findViewById<AppCompatTextView>(R.id.tvHeader).text = tileData.title
        // Update array in adapter which is initialised above
        rvAdapter.updateArray(viewModel.getArrayList(tileData.title))

        requireView().findViewById<RecyclerView>(R.id.rvTile).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false
                }
                else{
                    isScrolling = true
                }
                // Used to tell whether the add cell has scrolled out of view; the pending text is
                // turned into a tile only when it has.
                val lastVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                val adapter = recyclerView.adapter as TileAdapter

                // Pending typed text is added once the add cell scrolls out of view
                if (adapter.items!![lastVisibleItemPosition] !is TileAddCell) {
                    // Only single- and multi-select questions turn pending text into a tile here;
                    // profile questions do not.
                    if (tileData.type == QuestionType.SINGLE_SELECT.value || tileData.type == QuestionType.MULTI_SELECT.value) {
                        if (addedText.isNotEmpty()) {
                            onItemAdd(addedText)
                            addedText = ""
                        }
                    }
                }
                // The selection state is sent to the host again after every scroll state change.
                checkIsDataSelected()
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    /**
     * The host gets true when any TileCell is clicked, else false. Cells before the first clicked
     * one each send false, and then true is sent and the loop stops. Example: [unclicked, clicked,
     * add cell] sends false, then true. An empty list sends nothing, and other question types are
     * not reported.
     */
    private fun checkIsDataSelected() {
        if(tileData.type == QuestionType.PROFILE.value || tileData.type == QuestionType.SINGLE_SELECT.value){
            for (i in list.indices) {
                if (list[i] is TileCell && (list[i] as TileCell).buttonClicked) {
                    (activity as OnDataSelected).onDataSelected(true)
                    break
                }
                (activity as OnDataSelected).onDataSelected(false)
            }
        }else if(tileData.type == QuestionType.MULTI_SELECT.value){
            // For multi-select the last position is left out when user text is enabled, because
            // that position holds the add cell.
            for (i in 0 until if (tileData.enableUserText) list.size - 1 else list.size) {
                if (list[i] is TileCell && (list[i] as TileCell).buttonClicked) {
                    (activity as OnDataSelected).onDataSelected(true)
                    break
                }
                (activity as OnDataSelected).onDataSelected(false)
            }
        }
    }

    /*
        * Method called by tile adapter on button selection
        * */
    override fun onItemClick(position: Int, isUserAdded: Boolean) {

        // Profile and single-select tiles act like radio buttons: only the tapped position stays
        // clicked. Multi-select flips just the tapped tile and redraws that one row.
        if(tileData.type == QuestionType.PROFILE.value || tileData.type == QuestionType.SINGLE_SELECT.value){
            for (i in list.indices) {
                if (list[i] is TileCell) {
                    (list[i] as TileCell).buttonClicked = i == position
                }
            }

            rvAdapter.updateArray(viewModel.getArrayList(tileData.title))
        }else if(tileData.type == QuestionType.MULTI_SELECT.value){
            (list[position] as TileCell).buttonClicked = !(list[position] as TileCell).buttonClicked
            rvAdapter.notifyItemChanged(position)
        }

        checkIsDataSelected()

    }

    /*
        * Method called by tile adapter on button add
        * */
    override fun onItemAdd(value: String) {

        // The size is taken before the insert. With user text on, the new tile goes just before
        // the add cell. Example: three options plus the add cell gives size 4; the tile is put at
        // 3 and the add cell moves to 4, which is `size`.
        val size = list.size
        val isUserTextEnabled = if(tileData.enableUserText) 1 else 0

        // For one-answer questions every existing tile is unclicked first, so the new tile becomes
        // the only selection.
        if(tileData.type == QuestionType.PROFILE.value || tileData.type == QuestionType.SINGLE_SELECT.value){

            // Whenever user adds an item, all the other tile items are unselected.
            for (i in list.indices) {
                if (list[i] is TileCell) {
                    (list[i] as TileCell).buttonClicked = false
                }
            }
            // Stored texts are merged in only where not already present; the new value itself is
            // appended without that check.
            if (getAddOtherArr.isNotEmpty()) {
                addOtherArray.addAll(getAddOtherArr.filter { it !in addOtherArray })
                addOtherArray.add(value)
            } else {
                addOtherArray.add(value)
            }
            // Save array with its base title
            saveArray(addOtherArray, tileData.title)

            // Add new entered item before TileAddCell in recycler view.
            list.add(
                size - isUserTextEnabled,
                TileCell(
                    TileAddModel(
                        value,
                        true,
                        "",
                        "",
                        isUserAdded = true
                    ),
                    true, false
                )
            )
            // The options list has no entry for the add cell, so appending here gives the same
            // index the cell was given above (3 in the example).
            tileData.optionsList?.add(value)
            // Set isSelected property of AddTile to unselect user entered text.
            for (i in 0 until list.size - isUserTextEnabled) {
                if (list[i] is TileAddCell) {
                    (list[size] as TileAddCell).isSelected = false
                }
            }

            rvAdapter.updateArray(viewModel.getArrayList(tileData.title))
        }else if(tileData.type == QuestionType.MULTI_SELECT.value){

            // Multi-select stores the new text in the same way but keeps the other selections as
            // they are.
            if (getAddOtherArr.isNotEmpty()) {
                addOtherArray.addAll(getAddOtherArr.filter { it !in addOtherArray })
                addOtherArray.add(value)
            } else {
                addOtherArray.add(value)
            }
            // Save array with its base title
            saveArray(addOtherArray, tileData.title)

            // Add new entered item before TileAddCell in recycler view.
            list.add(
                size - isUserTextEnabled,
                TileCell(
                    TileAddModel(
                        value,
                        true,
                        "",
                        "",
                        isUserAdded = true
                    ),
                    true
                )
            )
            // Appended at the end so its index matches the cell just inserted before the add cell.
            tileData.optionsList?.add(value)
            // Set isSelected property of AddTile to unselect user entered text.
            (list[size] as TileAddCell).isSelected = false

            rvAdapter.updateArray(viewModel.getArrayList(tileData.title))
            rvAdapter.notifyItemChanged(list.size)
        }
        checkIsDataSelected()
    }

    /*
    * Method called by tile adapter on button delete
    * */
    override fun onItemDelete(pos: Int) {
        // `pos` must be valid in both `list` and `tileData.optionsList`. The text is read from the
        // options before either list is changed.
        getAddOtherArr = getArray(tileData.title)
        if (addOtherArray.isNotEmpty()) {
            if (addOtherArray.contains(tileData.optionsList?.get(pos))) {
                val deletedItem = tileData.optionsList?.get(pos)
                addOtherArray.remove(deletedItem)
            }
        }
        if (getAddOtherArr.contains(tileData.optionsList?.get(pos))) {
            val deletedItem = tileData.optionsList?.get(pos)
            getAddOtherArr.remove(deletedItem)
        }
        // The stored list, with the text removed if it was there, is saved back under the question
        // title.
        saveArray(getAddOtherArr, tileData.title)
        // The cell and the option are removed at the same position so the indexes stay in line;
        // the adapter is then told about the removed row.
        list.removeAt(pos)
        tileData.optionsList?.removeAt(pos)
        rvAdapter.notifyItemRemoved(pos)
        rvAdapter.updateArray(viewModel.getArrayList(tileData.title))
        checkIsDataSelected()
    }

    /*
* Method called by tile adapter on button edit
* */
    override fun onItemEdited(value: String, pos: Int, oldData: String) {

        // A position of -1 means no tile; the tile change and the rename are skipped, but the
        // adapter still gets updated and the selection is checked again.
        if (pos != -1) {
            getAddOtherArr = getArray(tileData.title)
            // The edited tile is rebuilt as a selected user-added cell, and the option text at the
            // same index is replaced.
            list[pos] = TileCell(
                TileAddModel(
                    value,
                    true,
                    "",
                    "",
                    isUserAdded = true
                ),
                true
            )
            tileData.optionsList?.set(pos, value)
            if (addOtherArray.contains(oldData)) {
                val index = addOtherArray.indexOf(oldData)
                addOtherArray[index] = value
            }
            // The stored list is saved only when it held the old text; the renamed entry keeps its
            // place.
            if (getAddOtherArr.contains(oldData)) {
                val index = getAddOtherArr.indexOf(oldData)
                getAddOtherArr[index] = value
                saveArray(getAddOtherArr, tileData.title)
            }
        }
        // The adapter gets the stored list, or, when `pos` is -1, whatever that field held from
        // its last load.
        rvAdapter.updateArray(getAddOtherArr)

        checkIsDataSelected()
    }

    /**
     * For one-answer questions the chosen tile becomes clicked and is marked user-added; every
     * other tile is unclicked but keeps isSelected true. Multi-select flips only the chosen tile.
     * The whole list is redrawn, and the host is not told about the change here.
     */
    override fun onCurrentTileSelected(pos: Int) {
        this.currentTilePos = pos
        if(tileData.type == QuestionType.PROFILE.value || tileData.type == QuestionType.SINGLE_SELECT.value){
            for (i in list.indices) {
                if (list[i] is TileCell) {
                    if (i == currentTilePos) {
                        (list[i] as TileCell).buttonClicked = true
                        (list[i] as TileCell).tileAddData.isSelected = true
                        (list[i] as TileCell).tileAddData.isUserAdded = true
                    } else {
                        (list[i] as TileCell).buttonClicked = false
                        (list[i] as TileCell).tileAddData.isSelected = true

                    }
                }
            }
            rvAdapter.notifyDataSetChanged()
        }else if(tileData.type == QuestionType.MULTI_SELECT.value){
            (list[currentTilePos] as TileCell).buttonClicked = !(list[currentTilePos] as TileCell).buttonClicked
            rvAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Keeps the pending text so a later scroll or Next can add it, and sends the selection state
     * again.
     */
    override fun onAddTextChanged(value: String) {
        addedText = value
        checkIsDataSelected()
    }

    override fun onKeyboardVisibilityChanged(keyboardVisible: Boolean) {
        // When the keyboard hides, the add cell (if it is the last item) leaves its selected state
        // and only its row is redrawn.
        if (!keyboardVisible && list.isNotEmpty() && list.last() is TileAddCell) {
            (list.last() as TileAddCell).isSelected = false
            rvAdapter.notifyItemChanged(list.size - 1)
        }
    }

    /*
 * Method called by next button.
 * */
    fun saveDataToFirestore() {
        // Pending typed text is turned into a tile first, so it can count as a selection on this
        // same tap.
        if (tileData.type == QuestionType.SINGLE_SELECT.value || tileData.type == QuestionType.MULTI_SELECT.value) {

            if(addedText.isNotEmpty()){
                onItemAdd(addedText)
                addedText = ""
            }
        }

        value.clear()
        // The selected texts are read from the options at the positions of clicked cells; the add
        // cell is not a TileCell and is skipped.
        for (i in 0 until list.size) {
            if (list[i] is TileCell && (list[i] as TileCell).buttonClicked) {
                tileData.optionsList?.get(i)?.let { value.add(it) }
            }
        }

        // Prompt the user if nothing is selected and Next button has been clicked
        if (value.isEmpty()) {
            // With no selection, the user is only shown a message: nothing is saved and the host
            // is not told to move on.
            showToast(getString(R.string.please_enter_something))
            return
        }

        // Gender is a single answer, so only the first value is turned back into its fixed English
        // form; any unknown label is saved as "Male".
        if (tileData.subType == SUBTYPES.GENDER.value) {
            val genderVal = when (value.first()) {
                getString(R.string.genderMale) -> "Male"
                getString(R.string.genderFemale) -> "Female"
                getString(R.string.genderOther) -> "Prefer not to say"
                else -> "Male"
            }
            value[0] = genderVal
        }

        viewModel.saveOnboardingValuesToFirestore(tileData.id, value)

        // A gender answer is also written to the profile and to the user data held in memory, so
        // both show the new value.
        if (tileData.subType == SUBTYPES.GENDER.value) {
            viewModel.saveProfileValuesInFirestore(SUBTYPES.GENDER.value, value.first())
            viewModel.userData.data()?.profile?.gender = value.first()
        }

        // Runs only after a successful save request, so the host moves on only when something was
        // selected.
        startNext()

    }

    /*
    * Notifies the host activity that the data has been updated
    * */
    private fun startNext() {
        (activity as OnDataUpdated).setOnDataUpdated()
    }

    /**
     * Layout that holds the `rvTile` list and the `tvHeader` title used in setData.
     */
    override fun getLayoutRes(): Int = R.layout.tile_fragment
}
