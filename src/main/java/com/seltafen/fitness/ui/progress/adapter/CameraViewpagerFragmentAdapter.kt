/*
 * Feeds a ViewPager2 one page per CameraPicture value, using three body fragments built once with
 * the adapter. createFragment returns those same instances, so toggleGrid, retake and setGender
 * reach the fragments being shown. CameraPicture values serve both as page positions and as
 * indexes into the clicked-entries array.
 */
package com.seltafen.fitness.ui.progress.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.seltafen.fitness.modules.progress.model.CameraPicture
import com.seltafen.fitness.ui.progress.camera.BackBodyFragment
import com.seltafen.fitness.ui.progress.camera.FrontBodyFragment
import com.seltafen.fitness.ui.progress.camera.SideBodyFragment

class CameraViewpagerFragmentAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    private val frontBodyFragment = FrontBodyFragment()
    private val sideBodyFragment = SideBodyFragment()
    private val backBodyFragment = BackBodyFragment()

    override fun getItemCount(): Int {
        return CameraPicture.values().size
    }

    override fun createFragment(position: Int): Fragment {
        // A position that matches no CameraPicture value falls back to the front fragment.
        return if (position == CameraPicture.FRONT_PIC.value)
            frontBodyFragment
        else if (position == CameraPicture.SIDE_PIC.value)
            sideBodyFragment
        else if (position == CameraPicture.BACK_PIC.value)
            backBodyFragment
        else frontBodyFragment
    }

    /**
     * clickedEntries is indexed by CameraPicture values, so it needs an element for each of them;
     * a true entry leaves that fragment's grid as it is.
     */
    fun toggleGrid(gridVisible: Boolean, clickedEntries:BooleanArray) {
        if (!clickedEntries[CameraPicture.FRONT_PIC.value])
            frontBodyFragment.toggleGrid(gridVisible)
        if (!clickedEntries[CameraPicture.SIDE_PIC.value])
            sideBodyFragment.toggleGrid(gridVisible)
        if (!clickedEntries[CameraPicture.BACK_PIC.value])
            backBodyFragment.toggleGrid(gridVisible)

    }

    /**
     * A type that matches no CameraPicture value refreshes nothing.
     */
    fun retake(type: Int) {
        if (type == CameraPicture.FRONT_PIC.value)
            frontBodyFragment.updateView()
        else if (type == CameraPicture.SIDE_PIC.value)
            sideBodyFragment.updateView()
        else if (type == CameraPicture.BACK_PIC.value)
            backBodyFragment.updateView()
    }

    /**
     * Sets the same gender, which may be null, on all three fragments.
     */
    fun setGender(gender:String?)
    {
        frontBodyFragment.gender = gender
        sideBodyFragment.gender = gender
        backBodyFragment.gender = gender
    }




}
