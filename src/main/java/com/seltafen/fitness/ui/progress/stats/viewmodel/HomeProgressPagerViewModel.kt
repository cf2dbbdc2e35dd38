/*
 * Builds the tab titles for the progress pager, each looked up through keyToString from a key and
 * a string resource id, progress first and trends second.
 */
package com.seltafen.fitness.ui.progress.stats.viewmodel

import android.app.Application
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.prefs.AppPreference

class HomeProgressPagerViewModel(
    val app: Application,
    val appPreference: AppPreference
) : BaseScopeViewModel(app) {

    /**
     * Returns a new list on every call, always with two entries.
     */
    fun getPagerTabList():List<String>{
        val tabList= ArrayList<String>()
        tabList.add(app.keyToString("progressTab",   R.string.progressTab))
        tabList.add(app.keyToString("trendsTab",   R.string.trendsTab))
        return tabList
    }

}
