/*
 * Exposes the repository's current check-in list to the view. A switchMap copies each emitted
 * resource's data into checkInListLiveData. A forever observer keeps that chain active until
 * onCleared detaches it and tells the repository to drop its list observer.
 */
package com.seltafen.fitness.vms

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.repository.components.CheckInWrap
import com.seltafen.repository.core.CheckInRepository
import org.koin.core.KoinComponent
import org.koin.core.inject

class CheckInListViewModel(app: Application) : BaseViewModel(app), KoinComponent {
    private val checkInRepository by inject<CheckInRepository>()
    private val userRepository by inject<CheckInRepository>()

    val checkInListLiveData: MutableLiveData<List<CheckInWrap>> =
        MutableLiveData<List<CheckInWrap>>()

    private val checkInListSource: LiveData<List<CheckInWrap>>
    /**
     * Ignores the values it receives; it exists only so that observeForever keeps the switchMap
     * source active without a lifecycle owner.
     */
    private val checkInListObserver = Observer<List<CheckInWrap>> { }

    init {
        checkInListSource = Transformations.switchMap(checkInRepository.currentCheckInList()) {
            checkInListLiveData.value = it.data()
            checkInListLiveData
        }
        checkInListSource.observeForever(checkInListObserver)
    }

    override fun doOnViewAttached() {
        super.doOnViewAttached()
    }

    override fun onCleared() {
        super.onCleared()
        checkInRepository.removeListObserver()
        // Both removals run on clearing, since the forever observer would otherwise keep the chain
        // subscribed after the ViewModel is gone.
        checkInListSource.removeObserver(checkInListObserver)
    }
}
