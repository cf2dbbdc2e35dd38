/*
 * Shows the user's editable profile as rows of cells in a RecyclerView and saves them through the
 * inherited viewModel. viewInitialization binds the header and save button, creates the adapter,
 * then wires the clicks. onGetProfileListResponse fills the adapter and only then reveals the save
 * button. Cell clicks come back through the adapter: date input cells open a date picker whose
 * choice is written into the cell, and the picture cell starts image choosing when online.
 * showPreview pushes ProfileImagePreviewFragment, and uploadFile hands one profile image to
 * ImageUploadUtils.
 */
package com.seltafen.fitness.ui.userprofile.editProfile

import android.app.DatePickerDialog
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.cell.HeightSpinnerCell
import com.seltafen.fitness.modules.profile.cell.ProfilePicCell
import com.seltafen.fitness.modules.profile.view.userprofilefragments.AbstractEditProfileFragment
import com.seltafen.fitness.support.common.ContentType
import com.seltafen.fitness.support.common.FileSource
import com.seltafen.fitness.support.extension.hideKeyboard
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.genericCells.UserInputCellSpinner
import com.seltafen.fitness.ui.userprofile.editProfile.adapter.EditProfileAdapter
import com.seltafen.fitness.upload.ImageUploadUtils
import com.seltafen.repository.db.entities.UploadFile
import com.seltafen.repository.util.AnalyticsUtils
import com.google.firebase.storage.StorageReference
import java.util.Calendar

class EditProfileFragment : AbstractEditProfileFragment (), EditProfileAdapter.CellClickListener,
    FragmentNavigation {

    /**
     * Assigned in setAdapter during viewInitialization; the save handler, validateProfile and
     * showLoader all read it, so using them before that throws.
     */
    lateinit var rvAdapter: EditProfileAdapter

    companion object {
        /**
         * An empty Bundle is attached so arguments is non-null even though nothing is stored in
         * it.
         */
        fun getInstance(): EditProfileFragment {
            val profileFragment = EditProfileFragment()
            profileFragment.arguments = Bundle()
            return profileFragment
        }
    }

    lateinit var saveButton: AppCompatButton
    lateinit var btBack: AppCompatImageView
    lateinit var headerText: AppCompatTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // The resize mode is set before super.onCreate so the window shrinks above the keyboard
        // and the focused input row can stay in view.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onCreate(savedInstanceState)
    }

    /**
     * Order matters: setupViews assigns saveButton and btBack, and setAdapter assigns rvAdapter,
     * before setClickListener attaches handlers that use them.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupViews()
        setAdapter()
        setClickListener()

    }

    private fun setupViews() {
        // The button and header views live inside included layouts, so each container is found
        // first and its child is looked up by id.
        saveButton = requireView().findViewById<View>(R.id.buttonView).findViewById(R.id.button)
        btBack = requireView().findViewById<View>(R.id.header_layout).findViewById(R.id.iv_back)
        headerText = requireView().findViewById<View>(R.id.header_layout).findViewById(R.id.tv_title)
        headerText.text = getString(R.string.editProfile)
        btBack.visibility = View.VISIBLE
        headerText.visibility = View.VISIBLE

    }

    private fun setClickListener() {
        saveButton.setOnClickListener {
            if (validateProfile()) {
                activity?.let { (it as BaseActivity<*>).hideKeyboard() }
                // The cells are passed as the adapter holds them, so edits written straight into
                // them, such as dates set by updateLabel, go with the save.
                viewModel.onSaveClick(rvAdapter.items!!)
                AnalyticsUtils.logEvent("me_profile_updated")
                if (context != null) {
                    context!!.showShortToast(
                        requireContext().getString(R.string.profile_updated)
                    )
                }
                activity?.onBackPressed()
            }
        }
        btBack.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    // Marks empty fields with an error; saving is not blocked by it
    private fun validateProfile(): Boolean {
        // Indices are walked so each touched row can be redrawn with notifyItemChanged(index). A
        // text cell's error is only ever set here, never cleared, while a spinner cell's error is
        // set or cleared on every pass: a spinner value of "  " trims to empty and sets it, but a
        // null value makes the check false and clears it.
        for (index in rvAdapter.items!!.indices) {
            when (val item = rvAdapter.items!![index]) {
                is UserInputCell -> {
                    if (item.value.isNullOrBlank() || item.value.toString().trim()
                            .isEmpty()) {

                        item.showError = true
                        rvAdapter.notifyItemChanged(index)
                    }
                }
                is UserInputCellSpinner -> {
                    if (item.value?.trim()?.isEmpty() == true) {
                        item.showError = true
                        rvAdapter.notifyItemChanged(index)
                    } else {
                        item.showError = false
                        rvAdapter.notifyItemChanged(index)
                    }
                }
            }
        }
        return true
    }

    /**
     * The new list replaces the adapter's rows, and the save button stays hidden until this first
     * arrives.
     */
    override fun onGetProfileListResponse(list: List<Cell>) {
        rvAdapter.setData(list)
        requireView().findViewById<View>(R.id.buttonView).visibility = View.VISIBLE
    }

    private fun setAdapter() {
        rvAdapter = EditProfileAdapter(this, this)
        requireView().findViewById<RecyclerView>(R.id.rvEditProfile).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvEditProfile).adapter = rvAdapter
    }

    private fun closeKeyboard() {
        KeyboardUtil.hideKeyboard(activity)
    }

    /**
     * Spinner rows only need the keyboard hidden before their own dropdown opens; other cell types
     * are ignored here.
     */
    override fun onItemClick(cell: Cell) {
        when (cell) {
            is UserInputCellSpinner -> {
                closeKeyboard()
            }
            is HeightSpinnerCell -> {
                closeKeyboard()
            }
        }
    }

    /**
     * Every UserInputCell reaching this method is handled as a date field, and picking a picture
     * needs a connection; offline only a toast appears.
     */
    override fun onCellItemClick(selectedText: String, cell: Cell, position: Int) {
        when (cell) {
            is UserInputCell -> {
                closeKeyboard()
                openDatePickerDialog(cell, position)
            }
            is ProfilePicCell -> {
                AnalyticsUtils.logEvent("me_click_edit_profile_dp")
                closeKeyboard()
                if (viewModel.isConnected()) {
                    chooseImage()
                } else {
                    showToast(getString(R.string.noInternetTitle))
                }
            }
        }

    }

    private fun openDatePickerDialog(cell: UserInputCell, position: Int) {
        val myCalendar = Calendar.getInstance()
        // The picker opens at the cell's current date, parsed with the same "dd MMM yyyy" pattern
        // updateLabel writes, so "05 Mar 1990" opens on that day; an empty or unparsable value
        // leaves it at today.
        cell.value.let {
            if (it?.isNotEmpty() == true) {
                val date = DateHelper.getDate(it, "dd MMM yyyy")
                date?.time?.let { it1 -> myCalendar.timeInMillis = it1 }
            }
        }
        val date =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateLabel(cell, myCalendar, position)
            }

        // Without an attached context no dialog is shown and the cell keeps its value.
        context?.let {
            val datePickerDialog = DatePickerDialog(
                it, date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(
                    Calendar.DAY_OF_MONTH
                )
            )

            // Only dates at least 10 years back can be picked
            val c = Calendar.getInstance()
            c.add(Calendar.YEAR, -10)
            // The limit is taken from the current time when the dialog opens, not from the cell's
            // date.
            datePickerDialog.datePicker.maxDate = c.timeInMillis

            datePickerDialog.show()
        }

    }

    private fun updateLabel(cell: UserInputCell, myCalendar: Calendar, position: Int) {
        // Written back with the pattern that openDatePickerDialog parses, so reopening the picker
        // restores this choice; the whole list is then redrawn.
        cell.value = DateHelper.format("dd MMM yyyy", myCalendar.time)
        rvAdapter.notifyDataSetChanged()
    }

    override fun onError(errorMessage: String) {
        showLongToast(errorMessage)
    }

    /**
     * Only picks the success or failure message; the screen itself is not changed here.
     */
    override fun onApiResponse(success: Boolean) {
        if (success) {
            Toast.makeText(context, getString(R.string.toast_update_successful), Toast.LENGTH_LONG)
                .show()
        } else {
            Toast.makeText(context, getString(R.string.toast_update_failure), Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun showPreview(fileName: String) {
        startFragment(requireActivity() as BaseActivity<*>,
            R.id.fl_content,
            ProfileImagePreviewFragment.getInstance(fileName), true, false, true)
    }

    /**
     * The image is wrapped in a one-item list for uploadImages and tagged as a profile image with
     * the given date.
     */
    override fun uploadFile(storageReference: StorageReference, uri: Uri, date: String) {
        val uploadFile: MutableList<UploadFile> = ArrayList()
        uploadFile.add(UploadFile(storageReference, uri, fileSource = FileSource.PROFILE, contentType = ContentType.IMAGE, date = date))
        ImageUploadUtils.uploadImages(uploadFile)
    }

    override fun getLayoutRes(): Int =
        R.layout.fragment_edit_profile

    override fun showLoader() {
        // Shows the loader on the picture row held by the adapter's delegate, which needs that
        // row's view holder to exist already.
        rvAdapter.getDelegate().profiePicViewHolder.showLoader(true)
    }

}
