package com.seltafen.fitness.modules.progress.view.camera.fragment

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.progress.viewmodel.CameraViewModel
import com.seltafen.fitness.ui.core.BaseFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AbstractBodyFragment : BaseFragment<CameraViewModel>() {

    /**
     * If value is true, show grid on top of the camera feed
     */
    private var shouldShowGrid = true

    /**
     * gender for selected body picture
     */
    var gender : String? = ""

    /**
     * Load byteArray to [imageView]
     */
    private fun updatePic(byteArray: ByteArray, imageView: AppCompatImageView) {
        Glide.with(imageView)
            .load(byteArray)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true))
            .into(imageView)
    }

    /**
     * Show / Hide the grid overlay on the camera feed
     */
    fun toggleGrid(gridVisible: Boolean) {
        shouldShowGrid = gridVisible
        // Only the flag is stored here; each subclass redraws its own overlays through
        // updateView().
        updateView()
    }

    abstract fun updateView()

    /**
     * Shows the grid drawable on [image] when the grid is enabled, clears it otherwise
     */
    protected fun updateView(image: AppCompatImageView?, drawableResId: Int) {
        image?.let {
            val drawable = if (shouldShowGrid) {
                // Throws if the fragment is not attached, so call this only while it is added to
                // an activity.
                ContextCompat.getDrawable(activity!!, drawableResId)
            } else {
                null
            }
            it.setImageDrawable(drawable)
        }
    }

    /**
     * initialise camera feed view. Observe source for byte array and update the view with captured bitmap
     */
    protected fun initView(
        imageView: AppCompatImageView,
        drawableResId: Int,
        liveData: LiveData<ByteArray>,
        isFront: Boolean
    ) {
        // The front view starts with no drawable; side and back views show the given drawable
        // until a picture arrives.
        if (!isFront) {
            imageView.setImageDrawable(ContextCompat.getDrawable(activity!!, drawableResId))
        }

        // Observing with the view lifecycle drops the observer when the view is destroyed, so a
        // recreated view does not stack observers.
        liveData.observe(viewLifecycleOwner, Observer<ByteArray> {
            if (it != null) {
                updatePic(it, imageView)
            }
        })
    }

    /**
     * View model shared with the hosting activity
     */
    override val viewModel: CameraViewModel by sharedViewModel()
}
