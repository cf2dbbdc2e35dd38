/*
 * Shows one before/after pair of progress photos, picked by an index into the "before" and "after"
 * image lists of a photo map, and adapts the card's look to a numeric source code. newInstance
 * packs the map, index and source into the arguments, and viewInitialization reads them back,
 * styles the card for the source, then calls setImageData. setImageData loads both photos with
 * Glide, using each photo's base64 data as a quick thumbnail. It checks the sticky FileUploadData
 * event so that a photo whose upload has not finished skips its original file. The fragment is
 * registered on the event bus only between onStart and onStop, and the share icon opens
 * CheckInShareFragment.
 */
package com.seltafen.fitness.ui.progress.comparison

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.models.ComparePhotosModel
import com.seltafen.fitness.modules.progress.view.AbstractComparisonPhotoFragment
import com.seltafen.fitness.support.common.BaseEventClass
import com.seltafen.fitness.support.common.FileUploadData
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.common.UploadState
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.ui.checkin.view.CheckInShareFragment
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.signature.ObjectKey

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ComparisonPhotoFragment : AbstractComparisonPhotoFragment(), View.OnClickListener, FragmentNavigation {

    /**
     * Position used in both the "before" and "after" image lists; a list shorter than this leaves
     * its side unloaded.
     */
    private var index: Int = 0
    /**
     * Defaults to the check-in branch value both here and when the argument is missing in
     * viewInitialization.
     */
    private var source: Int = 5645
    private var photoMap: HashMap<String, ComparePhotosModel> = HashMap()

    companion object {
        // The bundle keys written here must match the keys read back in viewInitialization.
        fun newInstance(
            index: Int,
            source: Int,
            hashMap: HashMap<String, ComparePhotosModel>
        ): ComparisonPhotoFragment {
            val fragment = ComparisonPhotoFragment()
            val args = Bundle()
            args.putSerializable("photoMap", hashMap)
            args.putInt("index", index)
            args.putInt("source", source)
            fragment.arguments = args
            return fragment
        }
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        arguments?.let {
            index = it.getInt("index", 0)
            photoMap = it.getSerializable("photoMap") as HashMap<String, ComparePhotosModel>
            source = it.getInt("source", 5645)
        }

        // There is no else branch, so any other source keeps the layout's own styling and goes
        // straight to setImageData.
        when (source) {
            // Case for CheckIn
            5645 -> {
                // Margins are given in dp and converted to pixels, with the bottom margin set to
                // 0.
                val layoutParams =
                    (requireView().findViewById(R.id.cv_comparison) as CardView).layoutParams as ConstraintLayout.LayoutParams
                context?.apply {
                    layoutParams.setMargins(dipToPixels(this, 15.0F), dipToPixels(this, 15.0F), dipToPixels(this, 15.0F), 0)
                    (requireView().findViewById(R.id.cv_comparison) as CardView).radius = dipToPixels(this, 12.0F).toFloat()
                }
                (requireView().findViewById(R.id.iv_share) as AppCompatImageView).visibility = View.GONE
                (requireView().findViewById(R.id.iv_share) as AppCompatImageView).setOnClickListener(this)
                setShareButton()
            }

            56435 -> {
                // The elevation setter exists only from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    (requireView().findViewById(R.id.cv_comparison) as CardView).elevation = 0.0F
                }
                (requireView().findViewById(R.id.iv_share) as AppCompatImageView).visibility = View.GONE
            }
        }
        setImageData()
    }

    private fun setShareButton() {
        ((photoMap["before"]?.imageList?.let { list ->
            index < list.size
        } == true)
                && photoMap["before"]?.imageList?.get(index)?.photoData != null
                && (photoMap["after"]?.imageList?.let { list ->
            index < list.size
        } == true)
                && photoMap["after"]?.imageList?.get(index)?.photoData != null)
            .let {
                (requireView().findViewById(R.id.iv_share) as AppCompatImageView).visibility =
                    View.GONE
            }
    }

    // Identifier without its file extension
    private fun identifierPrefix(identifier: String?): String {
        // A null identifier gives "", and every file name contains "", so only the display-text
        // check decides the match.
        identifier ?: return ""
        // "abc.jpg" gives "abc", "a.b.jpg" gives "a.b", and "abc" has no dot, so it comes back
        // whole.
        return identifier.substring(0, identifier.lastIndexOf(".").takeIf { it != -1 } ?: identifier.length)
    }

    /**
     * Runs on the main thread while the fragment is registered; the body is empty, so delivered
     * events change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadStateEvent(event: BaseEventClass) {
    }

    private fun setImageData() {
        // While an upload is still in progress, the original file of the image being uploaded is not loaded.

        var beforeOriginalFile = true
        // When true, that side may load its original file; when false, it relies on the thumbnail
        // and placeholder only.
        var afterOriginalFile = true

        var stickyEvent: FileUploadData? = null

        // Checks the sticky upload event to find the image that is still being uploaded.
        if (FitnessEventBus.getStickyEvent(FileUploadData::class.java)
                .also { stickyEvent = it }?.let { it.uploadState != UploadState.UPLOADED } == true) {

            // Model for before image
            val beforeModel = photoMap["before"]?.imageList?.getOrNull(index)
            // Model for after image
            val afterModel = photoMap["after"]?.imageList?.getOrNull(index)
            val fileName = stickyEvent?.fileName

            // A slot counts as uploading when the file name contains its type's display text
            // (ignoring case) and its identifier without the extension. For example,
            // "front_abc123.jpg" with "Front" and "abc123.png" matches, so the flag becomes false.
            beforeOriginalFile = !(fileName != null
                    && fileName.contains(beforeModel?.imageType?.displayText ?: "", true)
                    && fileName.contains(identifierPrefix(beforeModel?.identifier)))

            afterOriginalFile = !(fileName != null
                    && fileName.contains(afterModel?.imageType?.displayText ?: "", true)
                    && fileName.contains(identifierPrefix(afterModel?.identifier)))
        }

        if (photoMap["before"]?.imageList?.let { index < it.size } == true) {
            val beforeModel = photoMap["before"]?.imageList?.get(index)
            // A flag that is still true also requires photoData to be present; a flag already
            // false stays false.
            beforeOriginalFile = if (beforeOriginalFile) beforeModel?.photoData != null else beforeOriginalFile
            // The signature is keyed on the base64 data so that a cached bitmap is not reused
            // after that data changes. Loading "" leaves only the thumbnail and the placeholder to
            // supply the picture.
            Glide.with((requireView().findViewById(R.id.iv_before) as AppCompatImageView))
                .asBitmap()
                .signature(ObjectKey(beforeModel?.photoData?.imageData ?: ""))
                .load(if (beforeOriginalFile) beforeModel?.bestPath() else "")
                .thumbnail((getRequestBuilder(requireView().findViewById(R.id.iv_before), photoMap["before"]?.imageList?.get(index)?.photoData?.imageData)))
                .placeholder(R.drawable.ic_placeholder_big)
                .into((requireView().findViewById(R.id.iv_before) as AppCompatImageView))
        }

        // Same steps as the before image, applied to the after slot and its flag.
        if (photoMap["after"]?.imageList?.let { index < it.size } == true) {
            val afterModel = photoMap["after"]?.imageList?.get(index)
            afterOriginalFile = if (afterOriginalFile) afterModel?.photoData != null else afterOriginalFile
            Glide.with((requireView().findViewById(R.id.iv_after) as AppCompatImageView))
                .asBitmap()
                .signature(ObjectKey(afterModel?.photoData?.imageData ?: ""))
                .load(if (afterOriginalFile) afterModel?.bestPath() else "")
                .thumbnail((getRequestBuilder(requireView().findViewById(R.id.iv_after), photoMap["after"]?.imageList?.get(index)?.photoData?.imageData)))
                .placeholder(R.drawable.ic_placeholder_big)
                .into((requireView().findViewById(R.id.iv_after) as AppCompatImageView))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only iv_share is handled, and its listener is set only in the check-in branch.
            R.id.iv_share -> {
                // share the comparison photos
                startFragment(
                    activity as BaseActivity<*>, R.id.fl_content, CheckInShareFragment.newInstance(
                        index, photoMap
                    )
                )
            }
        }
    }

    /**
     * Creates a bitmap request from the base64 image, used as the thumbnail preview while loading.
     */
    private fun getRequestBuilder(imageView: ImageView, base64String: String?): RequestBuilder<Bitmap>? {
        // Returning null for missing base64 data makes the thumbnail call above use no thumbnail
        // request.
        return if (base64String != null) {
            Glide.with(imageView).asBitmap().load(ImageCompressionUtil.decode(base64String))
        } else {
            null
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop so that events reach the fragment only while it is started.
        FitnessEventBus.subscribe(this)
    }

    override fun onStop() {
        super.onStop()
        FitnessEventBus.unSubscribe(this)
    }

    override fun getLayoutRes(): Int {
        return R.layout.layout_check_in_compare_photos
    }
}
