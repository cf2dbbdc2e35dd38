/*
 * Deletes a file by path off the main thread for the social-share screen.
 */
package com.seltafen.fitness.ui.workout.socialshare

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.fitness.ui.workout.BaseWorkoutViewModel
import com.seltafen.repository.prefs.AppPreference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SocialShareViewModel(app: Application, private val appPreference: AppPreference) :
        BaseWorkoutViewModel(app, appPreference) {

    fun deleteFile(filePath: String) {
        // The delete runs on the IO dispatcher inside viewModelScope, so it is cancelled if the
        // view model is cleared first; callers get no result.
        viewModelScope.launch(Dispatchers.IO) {
            FileUtils.deleteFile(filePath)
        }
    }
}
