package com.seltafen.fitness.support.extension

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

fun Context.getColorFromRes(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

fun Context.getDimenFromRes(@DimenRes dimenRes: Int): Float = resources.getDimension(dimenRes)

fun Context.getDrawableFromRes(@DrawableRes drawableRes: Int): Drawable? = ContextCompat.getDrawable(this, drawableRes)

fun Context.showShortToast(message: String?) {
    // A null message shows an empty toast.
    Toast.makeText(this, message ?: "", Toast.LENGTH_SHORT).show()
}

fun Context.showLongToast(message: String?) {
    Toast.makeText(this, message ?: "", Toast.LENGTH_LONG).show()
}

/**
 * Pixels for [dp] density-independent pixels on this context's screen.
 */
fun Context.dipToPixels(dp: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).roundToInt()

/**
 * Density-independent pixels for this number of pixels.
 */
fun Int.pixelsToDp(): Int = (this / Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * False for a context whose activity is finishing or destroyed, where Glide must not start a load.
 */
fun Context.isValidForGlide(): Boolean {
    // Walks down wrapper layers, such as a themed wrapper, until an activity or a context that
    // wraps nothing more.
    var context: Context? = this
    while (context is ContextWrapper && context !is Activity) context = context.baseContext
    // A context not tied to an activity, such as the application, has no lifecycle to check and
    // counts as valid.
    val activity = context as? Activity ?: return true
    return !activity.isFinishing && !activity.isDestroyed
}

/**
 * Opens this app's page in the system settings, e.g. to grant a denied permission.
 */
fun Context.openAppSetting() {
    // The "package" URI picks this app's page. NEW_TASK is needed because the caller may be a
    // non-activity context.
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/**
 * The string resource named [name], or "" when there is none.
 */
fun getStringWithId(context: Context, name: String): String {
    // getIdentifier returns 0 when no string of that name exists.
    val id = context.resources.getIdentifier(name, "string", context.packageName)
    return if (id != 0) context.getString(id) else ""
}
