package com.seltafen.fitness.modules.purchase.cell

import com.android.billingclient.api.SkuDetails
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.PackWrap
import com.seltafen.repository.data.PriceOptions

/**
 * skuDetail starts null and stays null until set after creation.
 */
data class PlanOptionsCell(val packWrap: PackWrap, val planOption: PriceOptions, var skuDetail: SkuDetails? = null) : Cell
