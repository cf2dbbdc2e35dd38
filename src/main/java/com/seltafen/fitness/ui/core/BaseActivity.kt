/*
 * Provides the shared base for activities that each expose a view model and a layout resource.
 * onCreate colors the status and navigation bars before inflating the layout. Subclasses change
 * the colors by overriding the hook methods: a parsed color int takes precedence over a color
 * resource, and a status drawable replaces the status color altogether. A lazily created loading
 * dialog is shown and hidden through showLoading, and back presses are ignored while it is
 * visible.
 */
package com.seltafen.fitness.ui.core

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.seltafen.fitness.support.extension.hideKeyboard
import com.seltafen.fitness.ui.PageLoadingProgress
import com.seltafen.fitness.ui.R

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {
    abstract fun getLayoutRes(): Int

    abstract val viewModel: VM

    /**
     * The dialog is created on first use, bound to this activity.
     */
    protected val loadingDialog by lazy { PageLoadingProgress(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStatusAndNavigationBar()
        setContentView(getLayoutRes())
    }

    /**
     * Treats the toolbar up arrow as a back press, and returns true for every item, so no menu
     * item reaches other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    open fun getResToColor(colorRes: Int): Int {
        return ContextCompat.getColor(
            applicationContext,
            colorRes
        )
    }

    open fun statusBarColor(): Int {
        return R.color.default_status_bar_color
    }

    open fun navigationBarColor(): Int {
        return R.color.default_navigation_bar_color
    }

    open fun navigationDividerColor(): Int {
        return R.color.default_navigation_bar_divider_color
    }

    open fun navigationBarParsedColor(): Int? {
        return null
    }

    open fun statusBarParsedColor(): Int? {
        return null
    }

    open fun statusBarDrawable(): Drawable? {
        return null
    }

    /**
     * The default arguments call the hooks at call time. Calling with no arguments re-reads
     * subclass overrides, while passing arguments allows the bars to be recolored later.
     */
    open fun initStatusAndNavigationBar(
        statusColor: Int = statusBarColor(),
        navigationColor: Int = navigationBarColor(),
        navigationDividerColor: Int = this.navigationDividerColor(),
        statusDrawable: Drawable? = statusBarDrawable(),
        statusParsedColor: Int? = statusBarParsedColor(),
        navigationParsedColor: Int? = navigationBarParsedColor()
    ) {
        // Below API 23 the bars are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (navigationParsedColor != null) {
                window?.navigationBarColor = navigationParsedColor
            } else {
                window?.navigationBarColor = getResToColor(navigationColor)
            }

            // The window must draw the system bar backgrounds and must not be translucent,
            // otherwise statusBarColor has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (statusParsedColor != null) {
                window.statusBarColor = statusParsedColor
            } else {
                window.statusBarColor = getResToColor(statusColor)
            }

            // With a drawable, the status bar becomes transparent so the drawable set as the
            // window background shows through it.
            if (statusDrawable != null) {
                window.statusBarColor = getResToColor(R.color.transparent)
                window.setBackgroundDrawable(statusDrawable)
            }

            // Luminance is computed from the statusColor resource, not from the parsed color or
            // the drawable. For example, black (luminance 0) sets the flags to 0 for light icons,
            // while white (1.0) sets the light status bar flag for dark icons.
            if (ColorUtils.calculateLuminance(getResToColor(statusColor)) < 0.5) {
                window.decorView.rootView.systemUiVisibility = 0
            } else {
                window.decorView.rootView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The existing flags are read so the light navigation flag is ORed onto the status bar
            // flag set above. A luminance of exactly 0.5 sets neither light flag.
            val flags = window.decorView.rootView.systemUiVisibility
            if (ColorUtils.calculateLuminance(getResToColor(navigationColor)) > 0.5) {
                window.decorView.rootView.systemUiVisibility = flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        }
    }

    override fun onBackPressed() {
        // Back presses are ignored while the loading dialog is visible.
        if (!loadingDialog.isVisible(this))
            super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideKeyboard(this)
    }

    fun showLoading(isShow: Boolean) {
        if (isShow) {
            // Focus goes to the dialog and the keyboard is hidden, so typing cannot continue while
            // loading.
            loadingDialog.showFromActivity(this)
            loadingDialog.requestFocus()
            hideKeyboard(this)
        } else {
            loadingDialog.hideFromActivity(this)
        }
    }

    private fun getTypedValue(context: Context, res: Int): TypedValue {
        val typedValue = TypedValue()
        context.resources.getValue(res, typedValue, true)
        return typedValue
    }

    fun showBackButton() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun setToolBarTitle(title: String) {
        supportActionBar?.title = title
    }

    /**
     * Applies the same visibility to each view, and does nothing when no views are passed.
     */
    fun changeVisibility(visibility: Int, vararg views: View) {
        views.forEach { view ->
            view.visibility = visibility
        }
    }
}
