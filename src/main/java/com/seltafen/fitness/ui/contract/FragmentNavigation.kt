/*
 * Builds and commits fragment transactions, either on an activity's supportFragmentManager or on a
 * fragment's childFragmentManager. Implementers get every method as a default implementation. Each
 * method begins its own transaction, optionally sets animations or a shared element, queues add,
 * replace, detach or attach operations, optionally adds a back stack entry, and then commits. The
 * interface keeps no state between calls, so fragmentTag() acts as the lookup key that ties later
 * searches by tag to earlier transactions.
 */
package com.seltafen.fitness.ui.contract

import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.core.BaseBottomSheetDialogFragment
import com.seltafen.fitness.ui.core.BaseDialogFragment
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.core.PlainFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

interface FragmentNavigation {

    /**
     * The flags are applied independently, in the order replace, add, back stack. The fragment is
     * given no tag, so isFragmentVisible cannot find it by tag.
     */
    fun addFragments(
        activity: BaseActivity<*>,
        newFragment: BaseFragment<*>,
        contentId: Int,
        addToBackStack: Boolean = false,
        addFragment: Boolean = false,
        replaceFragment: Boolean = false,
        animation: Boolean = false,
        image: View? = null,
        sharedElement: Boolean = false
    ) {
        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()

        if (animation) {
            // The four animations are enter, exit, pop enter and pop exit. The pop pair runs only
            // when this transaction is popped from the back stack.
            fragmentTransaction.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
        }

        if (replaceFragment)
            fragmentTransaction.replace(contentId, newFragment)
        if (addFragment)
            fragmentTransaction.add(contentId, newFragment)
        if (addToBackStack)
            fragmentTransaction.addToBackStack(null)
        // The shared element is skipped when image is null or has no transition name.
        if (sharedElement) {
            image?.let {
                ViewCompat.getTransitionName(image)
                    ?.let { transitionName ->
                        fragmentTransaction.addSharedElement(
                            image,
                            transitionName
                        )
                    }
            }
        }
        // commit() only schedules the transaction, and it throws if called after the activity's
        // state is saved.
        fragmentTransaction.commit()
    }

    /**
     * Returns false both when no fragment has this tag and when the fragment exists but is not
     * visible.
     */
    fun isFragmentVisible(activity: BaseActivity<*>, tag: String): Boolean {
        val visible = activity.supportFragmentManager.findFragmentByTag(tag)?.isVisible

        return visible ?: false
    }

    fun popCurrentFragment(activity: BaseActivity<*>) {
        // Runs any pending transactions and pops the top back stack entry synchronously. The
        // result, false when nothing was popped, is ignored.
        activity.supportFragmentManager.popBackStackImmediate()
    }

    fun resetFragmentNavigation(activity: BaseActivity<*>) {
        val fragmentTrans = activity.supportFragmentManager.beginTransaction()
        val fragments = activity.supportFragmentManager.fragments

        // Detaches and removes every fragment currently in the manager in one transaction, but
        // leaves back stack entries in place.
        for (fragment in fragments) {
            fragmentTrans.detach(fragment)
            fragmentTrans.remove(fragment)
        }
        fragmentTrans.commit()
    }

    fun showBottomSheetDialog(
        activity: BaseActivity<*>,
        newFragment: BaseBottomSheetDialogFragment<*>
    ) {
        newFragment.show(activity.supportFragmentManager, newFragment.fragmentTag())
    }

    fun showDialog(activity: BaseActivity<*>, newFragment: BaseDialogFragment<*>) {
        newFragment.show(activity.supportFragmentManager, newFragment.fragmentTag())
    }

    fun startChildFragmentNavigation(
        fragment: Fragment,
        contentId: Int,
        newFragment: BaseFragment<*>
    ) {
        // A child that already carries the same tag is reused and given the new arguments, so its
        // instance and state survive switching.
        val existingFragment = fragment.childFragmentManager.findFragmentByTag(newFragment.fragmentTag())
        existingFragment?.arguments = newFragment.arguments

        val fragmentTrans = fragment.childFragmentManager.beginTransaction()
        // This overload sets only enter and exit animations, with no pop animations.
        fragmentTrans.setCustomAnimations(
            android.R.animator.fade_in,
            android.R.animator.fade_out
        )

        val fragmentList = fragment.childFragmentManager.fragments
        // Every child is detached first, so only the fragment attached below remains shown, which
        // suits switching between tabs.
        for (fragmentChild in fragmentList) {
            fragmentTrans.detach(fragmentChild)
        }

        // When a fragment with this tag exists, the detach queued above is followed by attach in
        // the same transaction, so it ends attached, and newFragment is not used.
        if (existingFragment != null) {
            fragmentTrans.attach(existingFragment)
        } else {
            fragmentTrans.replace(contentId, newFragment, newFragment.fragmentTag())
        }

        fragmentTrans.commit()
    }

    fun startChildFragmentNavigationWithBackStack(
        fragment: BottomSheetDialogFragment,
        contentId: Int,
        newFragment: BaseFragment<*>
    ) {
        val fragmentTrans = fragment.childFragmentManager.beginTransaction()
        fragmentTrans.replace(contentId, newFragment, newFragment.fragmentTag())
        // The back stack entry is named with the tag, so it can be popped by name.
        fragmentTrans.addToBackStack(newFragment.fragmentTag())
        fragmentTrans.commit()
    }

    fun startFragment(
        activity: BaseActivity<*>,
        contentId: Int,
        newFragment: PlainFragment,
        addToBackStack: Boolean = true,
        withAnimation: Boolean = true,
        isAddFragment: Boolean = false,
        enterAnimation: Int = android.R.animator.fade_in,
        exitAnimation: Int = android.R.animator.fade_out,
        popEnter: Int = 0,
        popExit: Int = 0,
        sharedElement: Pair<View, String>? = null
    ) {

        // By default the fragment is added to the back stack with a fade in and fade out, and 0
        // for the pop animations means none.
        val fragmentTrans = activity.supportFragmentManager.beginTransaction()
        if (withAnimation) {
            fragmentTrans.setCustomAnimations(
                enterAnimation,
                exitAnimation,
                popEnter,
                popExit
            )
        }
        // The pair maps a view to the transition name used in the new fragment.
        sharedElement?.let { fragmentTrans.addSharedElement(it.first, it.second) }
        if (isAddFragment)
            fragmentTrans.add(contentId, newFragment, newFragment.fragmentTag())
        else
            fragmentTrans.replace(contentId, newFragment, newFragment.fragmentTag())
        if (addToBackStack)
            fragmentTrans.addToBackStack(null)
        fragmentTrans.commit()
    }


    fun startWithClearBackStack(
        activity: BaseActivity<*>,
        contentId: Int,
        newFragment: BaseFragment<*>
    ) {
        val fragment =
            activity.supportFragmentManager.findFragmentByTag(newFragment.fragmentTag())
        // The arguments are copied onto any fragment already holding this tag before the container
        // is replaced.
        fragment?.arguments = newFragment.arguments


        val fragmentTrans = activity.supportFragmentManager.beginTransaction()
        // No back stack entry is added.
        fragmentTrans.replace(contentId, newFragment, newFragment.fragmentTag())
        fragmentTrans.commit()
    }
}
