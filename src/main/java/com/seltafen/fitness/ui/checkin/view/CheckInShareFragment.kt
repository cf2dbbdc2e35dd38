/*
 * Shows a before/after comparison of two check-in photos, lets the user pick a caption overlay
 * from a list, and shares the composed comparison as an image. The photo map and image index come
 * in through the arguments and are handed to the view model; setViews then loads both photos with
 * Glide, aligns the captions and fills the day-difference label. setAdapter fills the overlay list
 * and preselects its third entry. Each overlay click, including that preselection, updates the
 * selection flags and rewrites the captions. The share button renders the comparison layout to a
 * bitmap, caches it and sends it through an ACTION_SEND intent.
 */
package com.seltafen.fitness.ui.checkin.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.drawToBitmap
import androidx.recyclerview.widget.LinearLayoutManager
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.delegate.ShareOverlayCell
import com.seltafen.fitness.modules.checkin.models.ComparePhotosModel
import com.seltafen.fitness.modules.checkin.models.ShareOverlayModel
import com.seltafen.fitness.modules.checkin.view.AbstractCheckInShareFragment
import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.utils.ImageReferenceUtils
import com.seltafen.fitness.support.utils.NumberFormatter
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.CheckInShareAdapter
import com.seltafen.fitness.ui.home.HomeActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_checkin_share.*
import timber.log.Timber

/**
 * Acts as its own click listener for the back and share buttons and as the adapter's overlay
 * listener, so every selection made in the list comes back through onOverlayClick.
 */
class CheckInShareFragment : AbstractCheckInShareFragment(), View.OnClickListener,
    CheckInShareAdapter.ShareOverlayListener {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_checkin_share
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as HomeActivity).hideBottomNavigation()
    }

    /**
     * Position inside each side's imageList; read from the arguments in setViews and 0 when
     * absent.
     */
    private var index = 0
    /**
     * Assigned in setAdapter; changeSelectedValue indexes into it, so no overlay can be selected
     * before setAdapter has run.
     */
    private lateinit var overlayList: MutableList<Cell>
    private var adapter = CheckInShareAdapter(this)
    /**
     * Key of the most recently chosen overlay; null until the first selection.
     */
    var fireStoreKey: String? = null
    /**
     * -1 means no overlay has been selected yet; changeSelectedValue treats that as a separate
     * case.
     */
    private var selectedIndex = -1


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initHeaderView()
        setListeners()
        // setViews must run before setAdapter, because the default selection in setAdapter reads
        // viewModel.photoMap, which setViews fills from the arguments.
        setViews()
        setAdapter()
    }

    private fun setAdapter() {
        rv_options.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rv_options.adapter = adapter
        // The list is copied, but it holds the same cell objects the adapter shows, so flag
        // changes made through it are what the adapter redraws.
        overlayList = viewModel.getOverlayList().toMutableList()
        adapter.setData(overlayList)
        // Preselects position 2 only when there are at least three entries; with fewer, nothing is
        // selected and the caption texts stay as the layout provides them.
        if (overlayList.size > 2) {
            onOverlayClick(2, (overlayList[2] as ShareOverlayCell).shareOverlayModel)
        }
    }

    private fun setViews() {
        arguments?.let {
            index = it.getInt("index", 0)
            // The cast is unchecked; if the arguments are missing, this call is skipped and
            // photoMap keeps whatever the view model already held.
            viewModel.setPhotoMapAndGenerateCellList(it.getSerializable("photoMap") as HashMap<String, ComparePhotosModel>)
        }

        // Before captions get horizontal bias 0 (pinned left) and after captions bias 1 (pinned
        // right), so the two halves mirror each other.
        layout_compare_photos.findViewById<View>(R.id.layout_bottom_before)
            .findViewById<AppCompatTextView>(R.id.tv_date).apply {
                // The params are modified and then reassigned, because assigning layoutParams is
                // what makes the view request a new layout with the changed bias.
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.horizontalBias = 0f
                layoutParams = params
            }

        layout_compare_photos.findViewById<View>(R.id.layout_bottom_before)
            .findViewById<AppCompatTextView>(R.id.tv_day).apply {
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.horizontalBias = 0f
                layoutParams = params
            }

        layout_compare_photos.findViewById<View>(R.id.layout_bottom_after)
            .findViewById<AppCompatTextView>(R.id.tv_date).apply {
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.horizontalBias = 1f
                layoutParams = params
            }

        layout_compare_photos.findViewById<View>(R.id.layout_bottom_after)
            .findViewById<AppCompatTextView>(R.id.tv_day).apply {
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.horizontalBias = 1f
                layoutParams = params
            }

        // Loads only when the entry at index has photoData; List.get throws
        // IndexOutOfBoundsException if imageList is shorter than index + 1.
        viewModel.photoMap["before"]?.imageList?.get(index)?.photoData?.let {

            val key = viewModel.photoMap["before"]?.imageList?.get(index)?.imageType?.key
            val identifier =
                viewModel.photoMap["before"]?.imageList?.get(index)?.identifier

            // Kotlin renders a null part as "null", so key "front" with a null identifier gives
            // "front_null".
            val identifierData = "${key}_$identifier"

            // The full image is fetched from the storage reference, while the thumbnail request
            // shows the locally decoded imageData until it arrives; with no imageData no thumbnail
            // request is supplied.
            Glide.with(layout_compare_photos.findViewById<AppCompatImageView>(R.id.iv_before))
                .asBitmap()
                .load(ImageReferenceUtils.getDownloadStorageRef(UploadFileSource.CHECK_IN, identifierData, false))
                .thumbnail(
                    getRequestBuilder(
                        layout_compare_photos.findViewById<AppCompatImageView>(R.id.iv_before),
                        viewModel.photoMap["before"]?.imageList?.get(
                            index
                        )?.photoData?.imageData
                    )
                )
                .into(layout_compare_photos.findViewById<AppCompatImageView>(R.id.iv_before))
        }

        // Same loading path as the before photo, for the after side.
        viewModel.photoMap["after"]?.imageList?.get(index)?.photoData?.let {

            val key = viewModel.photoMap["after"]?.imageList?.get(index)?.imageType?.key
            val identifier =
                viewModel.photoMap["after"]?.imageList?.get(index)?.identifier

            val identifierData = "${key}_$identifier"

            Glide.with(layout_compare_photos.findViewById<AppCompatImageView>(R.id.iv_after))
                .asBitmap()
                .load(ImageReferenceUtils.getDownloadStorageRef(UploadFileSource.CHECK_IN, identifierData, false))
                .thumbnail(
                    getRequestBuilder(
                        layout_compare_photos.findViewById<AppCompatImageView>(R.id.iv_after),
                        viewModel.photoMap["after"]?.imageList?.get(
                            index
                        )?.photoData?.imageData
                    )
                )
                .into(layout_compare_photos.findViewById<AppCompatImageView>(R.id.iv_after))
        }

        // Both dates are parsed with the pattern "dd MMM yyyy", with the after date passed first.
        val dayCount = DateHelper.getDaysDifference(
            viewModel.photoMap["after"]?.date,
            viewModel.photoMap["before"]?.date,
            "dd MMM yyyy"
        )
        val text = ProgressUtils.getProgressionDayDurationValue(dayCount)

        Visibility(true, tvDayDiff)
        tvDayDiff.run {
            val spannableString = SpannableString(text)
            // The bold, enlarged span runs from the first space to the last one: for "a bc d" that
            // is 1 to 4, covering " bc". With no space it covers the whole text, and with exactly
            // one space start equals end, so nothing is styled.
            val indexOfSpace: Int =
                if (text.indexOf(" ") != -1)
                    text.indexOf(" ")
                else
                    0
            val indexOfSpaceLast: Int =
                if (text.lastIndexOf(" ") == -1)
                    spannableString.length
                else
                    text.lastIndexOf(" ")

            val typeface = ResourcesCompat.getFont(requireContext(), R.font.montserratbold)

            // If the font cannot be loaded, neither span is applied, not even the size span.
            typeface?.let {
                spannableString.setSpan(CustomTypefaceSpan("", it), indexOfSpace, indexOfSpaceLast, 18)
                spannableString.setSpan(RelativeSizeSpan(1.153f), indexOfSpace, indexOfSpaceLast, 18)
            }

            // Inside run this is tvDayDiff's own setText.
            setText(spannableString)
        }
    }

    private fun setListeners() {
        layout_header.findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
        btn_share.setOnClickListener(this)
    }

    private fun initHeaderView() {
        layout_header.findViewById<AppCompatImageView>(R.id.iv_back).visibility = View.VISIBLE
        layout_header.findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.VISIBLE
        // The title string comes from the ui module's R class, not this module's.
        layout_header.findViewById<AppCompatTextView>(R.id.tv_title).text =
            getString(com.seltafen.fitness.ui.R.string.share)

    }

    override fun onClick(v: View?) {
        // A null view or any other id is ignored.
        when (v?.id) {
            R.id.iv_back -> activity?.onBackPressed()
            R.id.btn_share -> {
                createBitmapAndShare()
            }
        }
    }

    private fun createBitmapAndShare() {
        try {
            // The bitmap captures the comparison layout exactly as it looks now, including the
            // captions of the current overlay. drawToBitmap throws if the view has not been laid
            // out.
            val bitmap = layout_compare_photos.drawToBitmap()
            // A null result from saveImageToCache skips sharing without any message to the user.
            ViewUtils.saveImageToCache(bitmap)?.also {
                shareImage(it)
            }
        } catch (e: Exception) {
            // Only the message is kept, wrapped in a new Exception, so the logged stack trace
            // points here rather than at the original failure.
            Timber.e(Exception(e.message))
        }
    }

    private fun shareImage(uri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
        // The read-permission flag lets the receiving app open the content URI. shareImage runs
        // inside createBitmapAndShare's try, so an ActivityNotFoundException from startActivity is
        // caught and logged there.
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "image/jpg"
        startActivity(intent)
    }

    private fun getRequestBuilder(
        imageView: ImageView,
        imageData: String?
    ): RequestBuilder<Bitmap>? {
        // Returns null when imageData is null; otherwise a bitmap request for whatever
        // ImageCompressionUtil.decode produces from the string.
        return imageData?.let {Glide.with(imageView).asBitmap().load(ImageCompressionUtil.decode(it)) }
    }

    override fun onOverlayClick(position: Int, shareOverlayModel: ShareOverlayModel) {
        // The selection highlight is updated first, then the captions, and only then is the key
        // stored.
        changeSelectedValue(position)
        changeViews(shareOverlayModel.firestoreKey)
        fireStoreKey = shareOverlayModel.firestoreKey
    }

    private fun changeViews(firestoreKey: String?) {
        // Only the literal "NONE" selects the date captions; any other key, null included, is
        // looked up as a measurement.
        when (firestoreKey) {
            "NONE" -> onNoneSelected()
            else -> onMeasurementSelected(firestoreKey)
        }
    }

    private fun onMeasurementSelected(firestoreKey: String?) {
        // In measurement mode tv_day shows the raw stored date string, and tv_date shows the value
        // with its unit.
        layout_compare_photos.findViewById<View>(R.id.layout_bottom_before)
            .findViewById<AppCompatTextView>(R.id.tv_day).text =
            viewModel.photoMap["before"]?.date
                ?: getString(R.string.empty_text)
        layout_compare_photos.findViewById<View>(R.id.layout_bottom_after)
            .findViewById<AppCompatTextView>(R.id.tv_day).text =
            viewModel.photoMap["after"]?.date
                ?: getString(R.string.empty_text)

        // A missing side, map entry or value yields "0" from getFormattedText.
        val beforeMeasurement =
            getFormattedText(viewModel.photoMap["before"]?.measurementMap?.get(firestoreKey)?.value)
        // A null unit is passed straight through as the format argument.
        val beforeUnit =
            getString(
                com.seltafen.fitness.ui.R.string.string_with_space,
                viewModel.photoMap["before"]?.measurementMap?.get(firestoreKey)?.unitType?.unit
            )

        val afterMeasurement =
            getFormattedText(viewModel.photoMap["after"]?.measurementMap?.get(firestoreKey)?.value)
        val afterUnit =
            getString(
                com.seltafen.fitness.ui.R.string.string_with_space,
                viewModel.photoMap["after"]?.measurementMap?.get(firestoreKey)?.unitType?.unit
            )

        // When the text is "0", both value and unit are dropped and the caption is empty; a real
        // value that formats as "0" is hidden the same way.
        val beforeString = SpannableString(
            TextUtils.concat(
                if (beforeMeasurement == "0")
                    ""
                else beforeMeasurement,
                if (beforeMeasurement == "0")
                    ""
                else beforeUnit
            )
        )
        // Doubles the text before the first space: for "72.5 kg" the space is at 4, so "72.5" is
        // enlarged. With no space the end is 0 and the span is empty.
        val indexOfSpaceBefore: Int = if (beforeString.indexOf(" ") != -1)
            beforeString.indexOf(" ")
        else
            0
        if (beforeMeasurement != "0") {
            beforeString.setSpan(RelativeSizeSpan(2f), 0, indexOfSpaceBefore, 18)
        }
        // Same construction as beforeString, for the after side.
        val afterString = SpannableString(
            TextUtils.concat(
                if (afterMeasurement == "0")
                    ""
                else afterMeasurement,
                if (afterMeasurement == "0")
                    ""
                else afterUnit
            )
        )
        val indexOfSpaceAfter: Int =
            if (afterString.indexOf(" ") != -1) afterString.indexOf(" ") else 0
        if (afterMeasurement != "0") {
            afterString.setSpan(RelativeSizeSpan(2f), 0, indexOfSpaceAfter, 18)
        }
        layout_compare_photos.findViewById<View>(R.id.layout_bottom_before)
            .findViewById<AppCompatTextView>(R.id.tv_date).text = beforeString
        layout_compare_photos.findViewById<View>(R.id.layout_bottom_after)
            .findViewById<AppCompatTextView>(R.id.tv_date).text = afterString
    }

    private fun getFormattedText(value: Double?): String {
        // "0" is the marker onMeasurementSelected checks to hide an empty caption.
        return value?.let { NumberFormatter.formatNumber(it) } ?: "0"
    }

    /**
     * Both stored dates are reparsed from "dd MMM yyyy". The day of month goes into tv_date, bold
     * and twice the size, and month and year go into tv_day. A null result from formatDate falls
     * back to empty_text.
     */
    private fun onNoneSelected() {
        layout_compare_photos.findViewById<View>(R.id.layout_bottom_before)
            .findViewById<AppCompatTextView>(R.id.tv_date).run {
                val text =
                    DateHelper.formatDate(
                        "dd MMM yyyy",
                        "dd",
                        viewModel.photoMap["before"]?.date
                    )
                        ?: getString(
                            R.string.empty_text
                        )
                val spannableString = SpannableString(text)
                val typeface = ResourcesCompat.getFont(requireContext(), R.font.montserratbold)
                typeface?.let {
                    spannableString.setSpan(CustomTypefaceSpan("", it), 0, spannableString.length, 18)
                }
                // The size span is applied even when the bold font failed to load.
                spannableString.setSpan(RelativeSizeSpan(2f), 0, spannableString.length, 18)
                setText(spannableString)
            }

        layout_compare_photos.findViewById<View>(R.id.layout_bottom_before)
            .findViewById<AppCompatTextView>(R.id.tv_day).text =
            DateHelper.formatDate(
                "dd MMM yyyy",
                "MMM yyyy",
                viewModel.photoMap["before"]?.date
            )
                ?: getString(
                    R.string.empty_text
                )

        // Mirrors the before caption block for the after side.
        layout_compare_photos.findViewById<View>(R.id.layout_bottom_after)
            .findViewById<AppCompatTextView>(R.id.tv_date).run {
                val text =
                    DateHelper.formatDate(
                        "dd MMM yyyy",
                        "dd",
                        viewModel.photoMap["after"]?.date
                    )
                        ?: getString(
                            R.string.empty_text
                        )
                val spannableString = SpannableString(text)
                val typeface = ResourcesCompat.getFont(requireContext(), R.font.montserratbold)
                typeface?.let {
                    spannableString.setSpan(CustomTypefaceSpan("", it), 0, spannableString.length, 18)
                }
                spannableString.setSpan(RelativeSizeSpan(2f), 0, spannableString.length, 18)
                setText(spannableString)
            }

        layout_compare_photos.findViewById<View>(R.id.layout_bottom_after)
            .findViewById<AppCompatTextView>(R.id.tv_day).text =
            DateHelper.formatDate(
                "dd MMM yyyy",
                "MMM yyyy",
                viewModel.photoMap["after"]?.date
            )
                ?: getString(
                    R.string.empty_text
                )
    }

    /**
     * First selection (-1) marks only the new cell. A different position unmarks the old cell,
     * marks the new one and notifies both. Tapping the selected position again changes nothing, so
     * a selection cannot be cleared here. Each cast assumes every list entry is a
     * ShareOverlayCell.
     */
    private fun changeSelectedValue(position: Int) {
        if (position != selectedIndex && selectedIndex != -1) {
            (overlayList[selectedIndex] as ShareOverlayCell).shareOverlayModel.isSelected = false
            adapter.notifyItemChanged(selectedIndex)

            (overlayList[position] as ShareOverlayCell).shareOverlayModel.isSelected = true
            adapter.notifyItemChanged(position)
            selectedIndex = position
        } else if (selectedIndex == -1) {
            (overlayList[position] as ShareOverlayCell).shareOverlayModel.isSelected = true
            adapter.notifyItemChanged(position)
            selectedIndex = position
        }
    }

    companion object {

        /**
         * The keys written here are exactly the ones setViews reads back, and a HashMap can be
         * stored because it is Serializable.
         */
        fun newInstance(index: Int, hashMap: HashMap<String, ComparePhotosModel>): CheckInShareFragment {
            val fragment = CheckInShareFragment()
            val bundle = Bundle()
            bundle.putSerializable("photoMap", hashMap)
            bundle.putInt("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }
}
