/*
 * Image view that passes a Firebase Storage reference to the generated Glide entry point. It also
 * acts as a coroutine scope on the IO dispatcher, and that scope's job is cancelled when the view
 * leaves the window.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.seltafen.fitness.support.glide.* // GlideApp is made by Glide's annotation processor (kapt)
import com.seltafen.fitness.support.glide.ImageDownloadProgress
import com.google.firebase.storage.StorageReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class FirestoreImageView : AppCompatImageView, ImageDownloadProgress, CoroutineScope {
  /**
   * A supervisor job, so one failing child coroutine does not cancel the others. Once cancelled it
   * cannot restart, so coroutines launched after the view re-attaches are cancelled at once.
   */
  val job: CompletableJob = SupervisorJob()

  override val coroutineContext: CoroutineContext = job + Dispatchers.IO

  constructor(ctx: Context) : super(ctx)
  constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)
  constructor(ctx: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
      ctx, attrs, defStyleAttr)

  fun setStoreRef(storageReference: StorageReference) {
    // Glide binds the request to this view, replacing any earlier load into it.
    GlideApp
        .with(this)
        .load(storageReference)
        .into(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    job.cancel()
  }

  /**
   * Download progress reports are ignored.
   */
  override fun onDownloadingProgress(url: String, progress: Int) {
    // no-op
  }
}
