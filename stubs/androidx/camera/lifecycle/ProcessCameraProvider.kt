// Stand-in written for this project for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle),
// with only the members the app calls: the camera is a device the host (Robolectric) doesn't have, and the
// served class finds none. It stands for a phone with one back camera that sees the picture last put in
// front of it with ProcessCameraProvider.pointAt(picture): the ImageAnalysis bound to a live owner gets
// that picture as a camera frame (YUV_420_888, the picture's luminance in the Y plane) on its analyzer's
// executor, when it is bound and each time a picture is put in front. Preview shows nothing; the torch is
// taken as switched.
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.futures.Futures
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.concurrent.Executor

class ProcessCameraProvider private constructor() {
    private var analysis: ImageAnalysis? = null
    private var owner: LifecycleOwner? = null

    /** Only the back camera is there. */
    fun hasCamera(cameraSelector: CameraSelector): Boolean =
        cameraSelector.lensFacing.let { it == null || it == CameraSelector.LENS_FACING_BACK }

    fun unbindAll() {
        analysis = null
        owner = null
    }

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?): Camera {
        require(hasCamera(cameraSelector)) { "No available camera can be found" }
        analysis = useCases.filterIsInstance<ImageAnalysis>().firstOrNull()
        owner = lifecycleOwner
        picture?.let { deliver(it) }
        return standIn(Camera::class.java)
    }

    /** Hands the picture as one frame to the bound analysis's analyzer, while its owner is not destroyed. */
    private fun deliver(picture: Bitmap) {
        val analysis = analysis ?: return
        if (owner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.CREATED) != true) return
        // The analyzer and its executor as ImageAnalysis.setAnalyzer keeps them
        fun field(name: String) = ImageAnalysis::class.java.getDeclaredField(name).apply { isAccessible = true }.get(analysis)
        val analyzer = field("mSubscribedAnalyzer") as ImageAnalysis.Analyzer? ?: return
        val executor = field("mSubscribedAnalyzerExecutor") as Executor
        val frame = Frame(picture)
        executor.execute { analyzer.analyze(frame) }
    }

    /** A camera frame of the picture: the Y plane holds its luminance, U and V are neutral. */
    private class Frame(picture: Bitmap) : ImageProxy {
        private val w = picture.width
        private val h = picture.height
        private val planeData = IntArray(w * h).also { picture.getPixels(it, 0, w, 0, 0, w, h) }.let { px ->
            val y = ByteArray(w * h) { i -> ((Color.red(px[i]) * 299 + Color.green(px[i]) * 587 + Color.blue(px[i]) * 114) / 1000).toByte() }
            val uv = ByteArray(((w + 1) / 2) * ((h + 1) / 2)) { 128.toByte() }
            listOf(Triple(y, w, 1), Triple(uv, (w + 1) / 2, 1), Triple(uv.copyOf(), (w + 1) / 2, 1))
        }
        private var crop = Rect(0, 0, w, h)
        private val image = object : Image() {
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getWidth() = w
            override fun getHeight() = h
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun getPlanes(): Array<Plane> = planeData.map { (bytes, stride, pixelStride) ->
                object : Plane() {
                    override fun getRowStride() = stride
                    override fun getPixelStride() = pixelStride
                    override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
                }
            }.toTypedArray()
            override fun close() {}
        }
        /**
         * Closing does nothing here, so an analyzer that never closes a frame still gets the next
         * one; in CameraX an unclosed frame stalls the analysis.
         */
        override fun close() {}
        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, w, h) }
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = h
        override fun getWidth() = w
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = planeData.map { (bytes, stride, pixelStride) ->
            object : ImageProxy.PlaneProxy {
                override fun getRowStride() = stride
                override fun getPixelStride() = pixelStride
                override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
            }
        }.toTypedArray()
        /**
         * Rotation and timestamp read as 0 here, unlike a real frame's ImageInfo.
         */
        override fun getImageInfo(): ImageInfo = standIn(ImageInfo::class.java)
        override fun getImage(): Image = image
    }

    companion object {
        private val instance = ProcessCameraProvider()
        private var picture: Bitmap? = null

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)

        /** Puts picture in front of the camera (null takes it away): a bound analysis gets it as a frame. */
        @JvmStatic
        fun pointAt(picture: Bitmap?) {
            this.picture = picture
            picture?.let { instance.deliver(it) }
        }

        /** An object of interface type whose calls answer "done": finished futures, zeros, no values. */
        @Suppress("UNCHECKED_CAST")
        private fun <T> standIn(type: Class<T>): T = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
            when {
                method.returnType == ListenableFuture::class.java -> Futures.immediateFuture(null)
                method.returnType == Boolean::class.javaPrimitiveType -> false
                method.returnType == Int::class.javaPrimitiveType -> 0
                method.returnType == Long::class.javaPrimitiveType -> 0L
                method.returnType == Float::class.javaPrimitiveType -> 0f
                method.returnType.isInterface && method.returnType.name.startsWith("androidx.camera") -> standIn(method.returnType)
                else -> null
            }
        } as T
    }
}
