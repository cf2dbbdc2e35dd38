/*
 * Builds the cell list for a plan detail screen. getPackDetails attaches the repository's pack
 * LiveData as a source of packDetailsCell, and packObserver handles each emission: it posts a
 * Failure with a localized message, or it calls createPackCellList. That method assembles the
 * header cells and the optional bullet sections, then a closing purchase cell, and posts the list
 * as Success. The price options in the purchase cell are filtered by the trainer's enabled plan
 * type and the user's zero-cost rule.
 */
package com.seltafen.fitness.modules.purchase.viewmodel

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.purchase.cell.PlanBulletInfoCell
import com.seltafen.fitness.modules.purchase.cell.PlanHeaderImageCell
import com.seltafen.fitness.modules.purchase.cell.PlanHeaderInfoCell
import com.seltafen.fitness.modules.purchase.cell.PlanOptionsCell
import com.seltafen.fitness.modules.purchase.cell.PlanPurchaseCell
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.PackWrap
import com.seltafen.repository.core.PackRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.PackFilter

class PlanDetailViewModel(val app: Application) : BaseScopeViewModel(app) {
    /**
     * A failed resource becomes a Failure with code -1 and an empty map.
     */
    private val packObserver = Observer<Resource<PackWrap>> {
        if (it.isSuccessful) {
            createPackCellList(it.data())
        } else {
            packDetailsCell.postValue(
                DataState.Failure(
                    -1,
                    app.resources.getString(R.string.planNotAvailableTitle),
                    emptyMap()
                )
            )
        }
    }

    val packDetailsCell: MediatorLiveData<DataState<List<Cell>>> by lazy { MediatorLiveData<DataState<List<Cell>>>() }

    /**
     * If getPackLive returns null, no source is added and packDetailsCell gets no value.
     */
    fun getPackDetails(packPath: String) {
        PackRepository.getPackLive(packPath)?.let {
            packDetailsCell.addSource(it, packObserver)
        }
    }

    private fun createPackCellList(data: PackWrap?) {
        // When the resource succeeds but carries null data, nothing is posted and the previous
        // state stays.
        data?.let {
            val cellList = mutableListOf<Cell>()

            val imageLink = data.pack.image
            if (imageLink != null)
                cellList.add(PlanHeaderImageCell(imageLink))

            val title = data.pack.getTitleLocalized() ?: ""
            val content = data.pack.getDescriptionLocalized() ?: ""

            cellList.add(PlanHeaderInfoCell(title, content))

            val planIncludes = data.pack.getPlanIncludesLocalized()
            if (!planIncludes.isNullOrEmpty()) {
                val includesTitle = app.resources.getString(R.string.planIncludesTitle)
                // The includes section passes false explicitly, while the how-it-works section
                // below uses the constructor's default.
                cellList.add(PlanBulletInfoCell(includesTitle, planIncludes, false))
            }

            val howItWorks = data.pack.getHowItWorksLocalized()
            if (!howItWorks.isNullOrEmpty()) {
                val howItWorksTitle = app.resources.getString(R.string.howItWorksTitle)
                cellList.add(PlanBulletInfoCell(howItWorksTitle, howItWorks))
            }

            // With no trainer, plan is empty and falls to the else branch, which keeps only in-app
            // options.
            var plan = TrainerRepository.getTrainer()?.trainer?.enablePlanType ?: ""

            // When the user has noZeroCostBuy set, this drops an option that has no discount and a
            // price of 0.0. It also drops an option with a discount whose discounted price is 0.0.
            // For example, 10.0 discounted to 0.0 is removed. With no current user, nothing is
            // removed.
            var planCell =
                data.pack.price_opts.filter {
                    when (plan) {
                        PackFilter.ALL.filter -> it.isEnabled()
                        // Because && binds tighter than ||, this keeps an option that is active on
                        // a pack with a videoCall, or any in-app option.
                        PackFilter.VID_ONLY.filter -> it.active() && data.pack.videoCall != null || it.isInAppPurchaseEnabled()
                        else -> it.isInAppPurchaseEnabled()
                    }
                }
                    .filter { priceOpt -> !(UserRepository.getCurrentUser()?.user?.noZeroCostBuy == true && priceOpt.price() == 0.0 && !priceOpt.isDiscountEnabled() ||
                            UserRepository.getCurrentUser()?.user?.noZeroCostBuy == true && priceOpt.isDiscountEnabled() && priceOpt.discountedPrice() == 0.0)}
                    .toMutableList()

            // When any in-app purchase option exists, only in-app options are shown
            if (planCell.any { it.isInAppPurchaseEnabled() })
                planCell = planCell.filter { it.isInAppPurchaseEnabled() }.toMutableList()

            // The sort is ascending by day price. It only runs when there are at least two
            // options.
            if (data.shouldInferBestValue() && planCell.size > 1)
                planCell.sortBy { it.dayPrice() }

            val cellOptions = planCell.map {
                return@map PlanOptionsCell(data, it, null)
            }

            // The purchase cell is always added last, even when no options remain.
            cellList.add(PlanPurchaseCell(data, cellOptions))

            packDetailsCell.postValue(
                DataState.Success(
                    cellList
                )
            )
        }
    }
}
