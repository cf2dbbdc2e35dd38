/*
 * Turns the repository's order list into a DataState for the order history screen. getOrderHistory
 * attaches the repository LiveData as a source of the private mediator, and every emission is
 * posted as Success or Failure. If the repository returns null, nothing is attached.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.OrderWrap
import com.seltafen.repository.core.OrderRepository

class OrderHistoryViewModel(val app: Application) : BaseScopeViewModel(app) {

    private val _orderHistoryLiveData: MediatorLiveData<DataState<List<OrderWrap>>> by lazy { MediatorLiveData<DataState<List<OrderWrap>>>() }
    val orderHistoryLiveData: LiveData<DataState<List<OrderWrap>>> by lazy { _orderHistoryLiveData }

    fun getOrderHistory() {
        val orderListLiveData = OrderRepository.getOrderList()
        orderListLiveData?.apply {
            // The source stays attached for the mediator's lifetime, so later repository emissions
            // keep updating orderHistoryLiveData.
            _orderHistoryLiveData.addSource(orderListLiveData) {
                // Successful results forward their data, and failed ones convert their error
                // through toFailureDataState.
                if (it.isSuccessful()) _orderHistoryLiveData.postValue(DataState.Success(it.data()))
                else _orderHistoryLiveData.postValue(it.error().toFailureDataState())
            }
        }
    }

}
