/*
 * Creates the holder that pairs a pre-pay check result with the cell it concerns, wrapped in
 * Event. Each invoke returns a separate MutableLiveData with no initial value, so observers get no
 * callback until a value is set.
 */
package com.seltafen.fitness.modules.purchase.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.model.payment.PaymentPrePayCheckResponse

/**
 * Initializer of PlanPurchaseViewModel's pre-pay check holder: empty until a check answers.
 */
internal object PrePayCheckResponseLiveDataInitializer :
    () -> MutableLiveData<Event<Pair<DataState<PaymentPrePayCheckResponse>, Cell>>> {
    override fun invoke(): MutableLiveData<Event<Pair<DataState<PaymentPrePayCheckResponse>, Cell>>> {
        return MutableLiveData()
    }
}
