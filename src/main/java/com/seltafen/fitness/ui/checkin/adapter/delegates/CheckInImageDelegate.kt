/*
 * Renders check-in photo cells in a RecyclerView as an adapter delegate. A full bind sizes the
 * image from the given width and the photo's aspect ratio, and shows the description. It loads the
 * photo with Glide from a local-storage model, with a thumbnail decoded from the photo's inline
 * image data. Partial binds that carry CheckInLoadingData payloads only toggle the spinner. Each
 * holder keeps an AtomicBoolean so that the listener's load-completed callback fires at most once
 * per holder, and only when its position equals HomeActivity.currentChildPosition.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.delegate.CheckInPhotoCell
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.support.glide.* // GlideApp is made by Glide's annotation processor (kapt)
import com.seltafen.fitness.support.glide.LocalStorageFile
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.utils.ImageReferenceUtils
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.progress.adapter.DetailCellListener
import com.seltafen.fitness.ui.sequencelayout.toPx
import com.seltafen.fitness.ui.views.ASImageView
import com.seltafen.repository.data.PhotoData
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.signature.ObjectKey
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Handles every Cell that is a CheckInPhotoCell. imageSource decides whether Glide caches are
 * bypassed, imageWidth is the target width in pixels, and cornerRadius is converted with toPx
 * before use.
 */
class CheckInImageDelegate(
    val imageSource: CheckInImageSource,
    private val listener: DetailCellListener,
    private val imageWidth: Int,
    private val cornerRadius: Int
) : AbsListItemAdapterDelegate<CheckInPhotoCell, Cell, CheckInImageDelegate.CheckInImageCellHolder>() {

    /**
     * Reassigned on every onCreateViewHolder, so it refers only to the most recently inflated
     * view; holders use their own itemView.
     */
    private lateinit var itemView: View

    override fun onCreateViewHolder(parent: ViewGroup): CheckInImageCellHolder {
        itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_progress, parent, false)
        return CheckInImageCellHolder(itemView)
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is CheckInPhotoCell
    }

    /**
     * An empty payload list means a full rebind. Otherwise only CheckInLoadingData payloads are
     * applied, in order, so the last one decides the spinner state; other payload types are
     * ignored.
     */
    override fun onBindViewHolder(item: CheckInPhotoCell, holder: CheckInImageCellHolder, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            holder.bind(imageWidth, item, listener)
        } else {
            payloads.forEach {
                if (it is CheckInLoadingData) {
                    holder.changeLoadingState(it.isLoading)
                }
            }
        }
    }

    inner class CheckInImageCellHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("CheckResult")
        fun bind(imageWidth: Int, item: CheckInPhotoCell, listener: DetailCellListener) {
            val photoData: PhotoData? = item.photoModel.photoData
            // Prefers the stored photo's identifier and falls back to the model's. If both are
            // null, the template writes "null", so type key K gives "K_null".
            val objectKey: String? = photoData?.identifier ?: item.photoModel.identifier
            // The same name is used for the local file path, the download storage reference and
            // the shared-element transition name.
            val fileName = "${item.photoModel.imageType.key}_${objectKey}"

            val view = itemView
            changeTint(itemView)

            // When bottomText is null the description's visibility is not touched, so a recycled
            // view keeps whatever state it had.
            item.photoModel.bottomText?.let {
                view.findViewById<AppCompatTextView>(R.id.tv_description).visibility = View.VISIBLE
                if (item.photoModel.isOptional) {
                    view.findViewById<AppCompatTextView>(R.id.tv_description).text = it
                } else {
                    val string = "$it *"
                    val description = SpannableString(string)
                    // The span covers only the final character, the asterisk: "Front *" has length
                    // 7, so index 6 to 7 turns red.
                    description.setSpan(ForegroundColorSpan(Color.RED), Math.max(0, string.length - 1), Math.max(0, string.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    view.findViewById<AppCompatTextView>(R.id.tv_description).text = description
                }
            }
            view.findViewById<CardView>(R.id.cv_progress).radius = cornerRadius.toPx().toFloat()

            // Set image height/width
            val params = view.findViewById<ASImageView>(R.id.iv_progress).layoutParams as ConstraintLayout.LayoutParams
            params.width = imageWidth
            // Height is width divided by aspect ratio, truncated; a width of 300 with ratio 0.75
            // gives 400.
            params.height = (imageWidth / item.photoModel.aspectRatio).toInt()
            view.findViewById<ASImageView>(R.id.iv_progress).layoutParams = params

            view.findViewById<ASImageView>(R.id.iv_progress).scaleType = ImageView.ScaleType.CENTER_CROP

            val thumbnailURL = item.photoModel.photoData?.imageData
            val imageShouldLoadFromDownloadFile = CheckInUtils.getLocalFilePath(fileName)

            // Pairs the local path with the check-in download reference built from the same
            // fileName.
            val localImageFileSource = LocalStorageFile(imageShouldLoadFromDownloadFile, ImageReferenceUtils.getDownloadStorageRef(UploadFileSource.CHECK_IN, fileName, false))

            // The thumbnail request is null when there is no inline image data. The signature keys
            // the cache on that data, and an empty string is used when it is null.
            val builder = GlideApp.with(view.findViewById<ASImageView>(R.id.iv_progress))
                .asBitmap()
                .thumbnail(view.findViewById<ASImageView>(R.id.iv_progress).getRequestBuilder(thumbnailURL))
                .signature(ObjectKey(thumbnailURL?:""))
                .placeholder(R.drawable.ic_placeholder_big)
                .load(localImageFileSource)

            // Bypass the caches while adding a check-in
            if (imageSource == CheckInImageSource.ADD_CHECK_IN) {
                builder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
            }

            // Both callbacks return false, so Glide still delivers the bitmap or the error
            // drawable to the view.
            builder.listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    // notify only once, for the currently shown child
                    if (HomeActivity.currentChildPosition == adapterPosition
                        && !enterTransitionStarted.getAndSet(true)
                    ) {
                        listener.onImageLoadCompleted()
                    }

                    return false
                }

                override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // notify only once, for the currently shown child
                    if (HomeActivity.currentChildPosition == adapterPosition
                        && !enterTransitionStarted.getAndSet(true)
                    ) {
                        listener.onImageLoadCompleted()
                    }

                    return false
                }
            })
                .into(view.findViewById<ASImageView>(R.id.iv_progress))

            // While loading and not yet shown, the spinner stays hidden only when
            // photoData.completed is explicitly false; a null photoData shows it. When not loading
            // it is hidden.
            if (item.photoModel.isLoading && view.findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                if (item.photoModel.photoData?.completed == false) {
                    view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                } else {
                    view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                }
            } else if (!item.photoModel.isLoading && view.findViewById<ProgressBar>(R.id.progressBar).visibility != View.GONE) {
                view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Shared-element transitions use fileName as the view's transition name, which
                // exists from API 21 onward.
                view.findViewById<ASImageView>(R.id.iv_progress).transitionName = fileName
            }

            view.findViewById<ASImageView>(R.id.iv_progress).setOnClickListener {
                // adapterPosition is read at click time, not at bind time, so it reflects any
                // moves made since binding.
                listener.onCellClicked(adapterPosition, item.parentPosition, view.findViewById<CardView>(R.id.cv_progress))
            }
        }

        /**
         * Makes the spinner white. Below API 21 it tints a DrawableCompat wrapper and unwraps it
         * again; newer versions apply a SRC_IN color filter directly.
         */
        private fun changeTint(itemView: View) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val progressBarDrawable = DrawableCompat.wrap(itemView.findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable)
                DrawableCompat.setTint(progressBarDrawable, ContextCompat.getColor(itemView.context, android.R.color.white))
                itemView.findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable = DrawableCompat.unwrap(progressBarDrawable)
            } else {
                itemView.findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(ContextCompat.getColor(itemView.context, android.R.color.white), PorterDuff.Mode.SRC_IN)
            }
        }

        /**
         * Unlike bind, this ignores photoData.completed, and it only sets VISIBLE when the spinner
         * is not already visible.
         */
        fun changeLoadingState(isLoading: Boolean){
            if (isLoading && itemView.findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            } else if (!isLoading) {
                itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        }

        /**
         * Per-holder guard that limits onImageLoadCompleted to one call across all loads this
         * holder performs.
         */
        val enterTransitionStarted = AtomicBoolean()
    }
}

/**
 * Returns null when the string is null, so no thumbnail is requested. The inner return exits the
 * function with a request for the bitmap decoded by ImageCompressionUtil.
 */
internal fun ImageView.getRequestBuilder(base64String: String?): RequestBuilder<Bitmap>? {
    return base64String?.let {
        return Glide.with(this).asBitmap().load(ImageCompressionUtil.decode(base64String))
    }
}
