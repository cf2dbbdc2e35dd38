/*
 * Runs a camera screen that reads retail product barcodes and opens the matching food item in a
 * detail screen. onCreate asks CameraX for a provider without blocking; once it arrives, a preview
 * and an image analysis use case are bound, but only if the camera permission is held, otherwise
 * it is requested and setup restarts when granted. Each analysed frame goes to an ML Kit scanner
 * limited to UPC and EAN formats, and the first non-null raw value starts viewModel.fetchFoods.
 * The view model's answer either opens FoodDetailActivity for a result or shows a toast and
 * finishes, and a RESULT_OK from that screen is passed back to this screen's caller.
 */
package com.seltafen.fitness.mlkit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.activities.FoodDetailActivity
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.openAppSetting
import com.seltafen.fitness.support.extension.showLongToast
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.repository.model.search.SearchFoodItem
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.koin.androidx.viewmodel.ext.android.viewModel

class BarcodeActivity : BaseScopeActivity<BarcodeViewModel>() {
    /**
     * Resolved through the Koin viewModel delegate on first access, which happens in onCreate when
     * the observers are attached.
     */
    override val viewModel: BarcodeViewModel by viewModel()

    private var imageAnalysis: ImageAnalysis? = null
    /**
     * Set only after bindToLifecycle succeeds, so until then the torch click reaches nothing
     * through its safe calls.
     */
    private var camera: Camera? = null
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    private var previewUseCase: Preview? = null
    private var cameraProvider: ProcessCameraProvider? = null

    private lateinit var cameraExecutor: ExecutorService

    private var barcodeScanner: BarcodeScanner? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        cameraExecutor = Executors.newSingleThreadExecutor()

        setUpCamera()
        setUpBarcode()

        findViewById<AppCompatImageView>(R.id.closeIv).setOnClickListener { onBackPressed() }

        // The torch state lives only in this local captured by the click lambda: it starts false,
        // the first tap asks for enableTorch(true) and flips it to true, and the icon follows the
        // new value.
        var isFlashEnabled = false

        findViewById<AppCompatImageView>(R.id.flashIv).setOnClickListener {
            camera?.cameraControl?.enableTorch(!isFlashEnabled)
            isFlashEnabled = !isFlashEnabled
            findViewById<AppCompatImageView>(R.id.flashIv).setImageResource(
                if (isFlashEnabled) R.drawable.ic_flash else R.drawable.ic_flash_button_off
            )
        }

        viewModel.loading.observe(this, Observer { loading -> showLoading(loading) })

        val selectedDay = intent.getStringExtra("key_selected_date")
        val category = intent.getStringExtra("key_selected_category")

        // On success the food item is forwarded together with the date and category this screen
        // was launched with, using RC_PERM_CAMERA as the request code that onActivityResult
        // checks. On failure barcodeFound is cleared before the screen closes.
        viewModel.foodItemLiveData.observe(this, Observer { response: Resource<SearchFoodItem> ->
            if (response.isSuccessful) {
                startActivityForResult(Intent(this, FoodDetailActivity::class.java).apply {
                    putExtra("key_food_item", response.data())
                    putExtra("key_selected_date", selectedDay)
                    putExtra("key_selected_category", category)
                }, RC_PERM_CAMERA)
            } else {
                barcodeFound = false
                showShortToast(getString(R.string.barcode_no_item))
                finish()
            }
        })
    }

    private fun setUpCamera() {
        val cameraProviderFuture =
            ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so cameraProvider is assigned and the use cases
        // are bound on the UI thread. The back lens is preferred, the front lens is the fallback,
        // and the listener throws if neither exists.
        cameraProviderFuture.addListener({

            // CameraProvider
            cameraProvider = cameraProviderFuture.get()

            lensFacing = when {
                hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                else -> throw IllegalStateException("Back and front camera are unavailable")
            }
            bindCameraUseCases()

        }, ContextCompat.getMainExecutor(this))

    }

    /**
     * Limiting the scanner to the four product code formats keeps other barcode types from ever
     * reaching onBarcodesFound.
     */
    private fun setUpBarcode() {
        val options = BarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                Barcode.FORMAT_UPC_A,
                Barcode.FORMAT_UPC_E,
                Barcode.FORMAT_EAN_8,
                Barcode.FORMAT_EAN_13
            )
            .build()

        barcodeScanner = BarcodeScanning.getClient(options)
    }


    /** Declare and bind preview and analysis use cases, asking for the camera permission first if needed */
    private fun bindCameraUseCases() {

        // Without the permission the method requests it and returns before binding anything;
        // onRequestPermissionsResult later calls setUpCamera again, which returns here with the
        // permission held.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            dump("Permission not granted")
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                RC_PERM_CAMERA
            )
            return
        }

        dump("Binding Camera usecase")

        val screenAspectRatio = AspectRatio.RATIO_16_9
        val rotation = findViewById<PreviewView>(R.id.previewView).rotation.toInt()

        // CameraProvider
        val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

        // CameraSelector
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        // Preview
        previewUseCase = Preview.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()

        // ImageAnalysis
        imageAnalysis =
            ImageAnalysis.Builder()
                .setTargetAspectRatio(screenAspectRatio)
                .setTargetRotation(rotation)
                .build()
                .apply {
                    // The analyzer can be assigned to the instance
                    setAnalyzer(ContextCompat.getMainExecutor(this@BarcodeActivity), BarcodeAnalyzer())
                }

        // Must unbind the use-cases before rebinding them
        cameraProvider.unbindAll()

        // A failure while binding is only logged, which leaves camera unset and the preview empty.
        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            camera =
                cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    previewUseCase,
                    imageAnalysis
                )

            // Attach the viewfinder's surface provider to preview use case
            previewUseCase?.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)

            // Check for Flashlight
            Visibility(
                packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
                findViewById<AppCompatImageView>(R.id.flashIv)
            )

        } catch (exc: Exception) {
            dump("Exception binding to lifecycle and attaching it to view")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RC_PERM_CAMERA) {
            // An empty result array ends the method without action. Index 0 is read because CAMERA
            // is the only permission requested.
            if (grantResults.isEmpty()) return
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setUpCamera()
            } else {
                showSettings()
            }
        }
    }

    /**
     * The dialog cannot be dismissed, so the user has to press a button, and both buttons finish
     * the activity.
     */
    private fun showSettings() {
        DialogPopup.setTitle(getString(R.string.camPermissionBarcodeError))
            .setMessage(getString(R.string.barcode_no_permission))
            .isCancellable(false)
            .setPositiveButtonText(getString(R.string.open_settings)) {
                openAppSetting(this)
                finish()
            }
            .setNegativeButtonText(getString(R.string.cancel)) { finish() }
            .show(supportFragmentManager)
    }

    private fun hasBackCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    }

    private fun hasFrontCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
    }


    /**
     * Each frame is turned into an InputImage using the frame's rotation in degrees. The image and
     * the proxy are closed in the complete listener, which runs after either success or failure;
     * CameraX does not hand the analyzer a new frame until the proxy is closed.
     */
    inner class BarcodeAnalyzer : ImageAnalysis.Analyzer {
        override fun analyze(imageProxy: ImageProxy) {
            imageProxy.image?.let { mediaImage ->
                val image = imageProxy.imageInfo

                val inputImage =
                    InputImage.fromMediaImage(
                        mediaImage,
                        image.rotationDegrees
                    )

                barcodeScanner?.process(inputImage)?.addOnSuccessListener { barcode: List<Barcode> ->
                    onBarcodesFound(barcode.toMutableList())
                }?.addOnFailureListener {
                    onBarcodeFailed(it)
                }?.addOnCompleteListener {
                    mediaImage.close()
                    imageProxy.close()
                }
            }
        }
    }

    /**
     * Stops repeated lookups while frames keep arriving after a hit. It is cleared when the lookup
     * fails and whenever the detail screen returns.
     */
    private var barcodeFound = false

    private fun onBarcodesFound(barcodes: List<Barcode>) {
        dump("Barcode Scan Success $barcodes")

        barcodes.forEach { barcode ->

            val bounds = barcode.boundingBox
            val corners = barcode.cornerPoints

            val rawValue = barcode.rawValue

            val valueType = barcode.valueType

            dump("Bounds: $bounds Corners: $corners rawValue: $rawValue valueType: $valueType")
            // If a frame holds two barcodes, only the first one with a non-null raw value starts a
            // lookup; the rest of that list and all later frames are skipped until the flag is
            // cleared.
            if (!barcodeFound && rawValue != null) {
                barcodeFound = true
                viewModel.fetchFoods(rawValue)
            }
        }
    }

    private fun onBarcodeFailed(it: Exception) {
        dump("Barcode scanning failed $it")
        // This runs once for every frame the scanner fails on, so a run of failures can show a run
        // of toasts.
        showLongToast(getString(R.string.barcode_error))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the detail screen is forwarded with its data and closes this
        // screen. In any other case the flag is reset so the next frame can start a new lookup.
        if (requestCode == RC_PERM_CAMERA && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        barcodeFound = false
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_barcode
    }


    companion object {
        /**
         * Gives callers outside the class access to the private TAG.
         */
        fun getTAG(): String {
            return TAG
        }

        private const val TAG = "BarcodeActivity"
    }
}

/**
 * Used both as the camera permission request code and as the request code for the detail screen.
 * They arrive through separate callbacks, so the two uses are handled in different places.
 */
const val RC_PERM_CAMERA = 57007

const val KEY_BARCODE = "key_barcode"
