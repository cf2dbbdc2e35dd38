package com.seltafen.fitness.ui.core

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.ColorRes
import androidx.annotation.IntDef
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.seltafen.fitness.support.extension.showLongToast
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.ui.BaseLifecycleObserver
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.contract.FragmentNavigation
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Base class for fragment to be used across different project
 *
 * @property fragmentListener: FragmentListener?, FragmentListener must be implemented if any one
 * want to get callback at completion of the Fragment view loading
 *
 */

abstract class PlainFragment : Fragment(), FragmentNavigation {

    @IntDef(View.VISIBLE, View.GONE, View.INVISIBLE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Visibility

    /**
     * Filled in onAttach only when the host activity implements FragmentListener; otherwise it
     * stays null and the view-shown callback is skipped.
     */
    private var fragmentListener: FragmentListener? = null
    var childFragmentListener: ChildFragmentListener? = null

    abstract fun getLayoutRes(): Int

    fun fragmentTag(): String = this::class.java.name

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null. This will be called between
     * onCreate(Bundle) and onActivityCreated(Bundle).
     *
     * @return Return the View for the fragment's UI, or null.
     */

    @CallSuper
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Every subclass opts into options-menu callbacks, since this runs on each view creation.
        setHasOptionsMenu(true)
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        return inflater.inflate(getLayoutRes(), container, false)
    }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) has returned, but
     * before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once they know their view hierarchy
     * has been completely created.
     * The fragment's view hierarchy is not however attached to its parent at this point.
     *
     * @param view The View returned by onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     * saved state as given here.
     */

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Order matters here: bar colours are applied first, then subclass view setup, then the
        // finish hook, and only after all of these is the listener told the fragment is showing.
        super.onViewCreated(view, savedInstanceState)
        initStatusAndNavigationBar()
        viewInitialization(view)
        onPreparationFinished(view)
        fragmentListener?.onFragmentShowed()
    }

    open fun viewInitialization(view: View) {

    }

    open fun onPreparationFinished(view: View) {

    }

    fun showLoading(isShow: Boolean) {
        // A safe cast, so a host that is not a BaseActivity simply shows no loader instead of
        // crashing.
        val activity = activity as? BaseActivity<*>
        activity?.showLoading(isShow)
    }

    open fun onNetworkRequestFailure(errorCode: Int, errorMap: Map<String, String>) {

    }

    /**
     * Status and navigation bar color and drawable method
     * Override to change colors
     */

    @ColorRes
    open fun statusBarColor(): Int {
        return R.color.default_status_bar_color
    }

    @ColorRes
    open fun navigationBarColor(): Int {
        return R.color.default_navigation_bar_color
    }

    @ColorRes
    open fun navigationDividerColor(): Int {
        return R.color.default_navigation_bar_divider_color
    }

    open fun statusBarDrawable(): Drawable? {
        return null
    }

    open fun statusBarParsedColor(): Int? {
        return null
    }

    open fun navigationBarParsedColor(): Int? {
        return null
    }

    /**
     * Defaults are read from the overridable getters at call time, so a subclass can change
     * colours by overriding a getter or by passing values directly.
     */
    open fun initStatusAndNavigationBar(
            @ColorRes statusColor: Int = statusBarColor(),
            @ColorRes navigationColor: Int = navigationBarColor(),
            @ColorRes navigationDividerColor: Int = navigationDividerColor(),
            statusDrawable: Drawable? = statusBarDrawable(),
            statusParsedColor: Int? = statusBarParsedColor(),
            navigationParsedColor: Int? = navigationBarParsedColor()
    ) {
        // Does nothing when detached or hosted by an activity other than BaseActivity.
        val activity = activity as? BaseActivity<*>
        activity?.initStatusAndNavigationBar(
                statusColor,
                navigationColor,
                navigationDividerColor,
                statusDrawable,
                statusParsedColor,
                navigationParsedColor
        )
    }

    /**
     * Call function to show back button at Fragment
     */

    fun showBackButton() {
        // Unlike the loading and bar helpers, this is a hard cast and throws when the host is not
        // a BaseActivity or the fragment is detached.
        val supportActionBar = (activity as BaseActivity<*>).supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Call function to hide back button at Fragment
     */

    fun hideBackButton() {
        val supportActionBar = (activity as BaseActivity<*>).supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * Call function to setToolBarTitle
     */

    fun setToolBarTitle(title: String) {
        val supportActionBar = (activity as BaseActivity<*>).supportActionBar
        supportActionBar?.title = title
    }

    /**
     * Call function to setToolBar at Fragment
     */

    fun setToolBar(toolbar: Toolbar?) {
        (activity as BaseActivity<*>).setSupportActionBar(toolbar)
    }

    fun showToast(message: String) {
        // Skipped silently when the fragment has no context, such as after detach.
        context?.let { it.showShortToast(message) }
    }

    fun showLongToast(message: String) {
        context?.let { it.showLongToast(message) }
    }

    /**
     * Function to hide or show views.
     */
    fun changeVisibility(@Visibility visibility: Int, vararg views: View) {
        for (view in views) {
            view.visibility = visibility
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both listeners are looked up again on every attach, so a new host or parent replaces the
        // previous one, and a host that does not implement the interface leaves it null.
        fragmentListener = context as? FragmentListener
        childFragmentListener = parentFragment as? ChildFragmentListener
    }

    /**
     * Function to bind life cycle observers to Fragment
     */

    fun addLifecycleObservers(vararg baseObservers: BaseLifecycleObserver) {
        for (observer in baseObservers) {
            // Bound to the view lifecycle, not the fragment's own, so this must be called between
            // onCreateView and onDestroyView or viewLifecycleOwner throws.
            observer.bindToLifecycle(viewLifecycleOwner)
        }
    }

    fun removeLifecycleObservers(vararg baseObservers: BaseLifecycleObserver) {
        for (observer in baseObservers) {
            observer.removeLifecycleObserver(viewLifecycleOwner)
        }
    }

    fun updateSoftInputMode(inputModeFlag: Int) {
        // requireActivity throws when the fragment is not attached to an activity.
        requireActivity().window?.setSoftInputMode(inputModeFlag)
    }
}
