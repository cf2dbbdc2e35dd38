/*
 * Loads a supplement recipe and a Vimeo video config and exposes each through a LiveData the view
 * model keeps.
 */
package com.seltafen.fitness.nutrition.vms

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.repository.components.FoodRecipeWrap
import com.seltafen.repository.core.FoodRecipeRepository
import com.seltafen.repository.core.VimeoRepository
import com.seltafen.repository.data.vimeo.VimeoConfig

class SupplementDetailsViewModel(app: Application) : BaseViewModel(app) {

    private val supplementLiveData: MutableLiveData<FoodRecipeWrap> = MutableLiveData()
    private val vimeoConfigLiveData: MutableLiveData<Resource<VimeoConfig>> = MutableLiveData()

    fun getSupplementDetails(path: String): LiveData<FoodRecipeWrap> {
        return Transformations.switchMap(FoodRecipeRepository.get(path)) {
            // The data is posted without checking whether the load succeeded, so a failed load can
            // push a null recipe to observers.
            supplementLiveData.postValue(it.data())
            supplementLiveData
        }
    }

    fun getVimeoConfig(id: String): LiveData<Resource<VimeoConfig>> {
        return Transformations.switchMap(VimeoRepository.getVimeoConfig(id)) {
            // The whole Resource is set, not just its data, so observers also see error and
            // non-success states; the value is set at once rather than posted.
            vimeoConfigLiveData.value = it
            vimeoConfigLiveData
        }
    }
}
