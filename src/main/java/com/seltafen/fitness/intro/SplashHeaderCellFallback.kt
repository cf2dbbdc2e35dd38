/*
 * Appends one header cell, built from the current trainer's localized splash title and subtitle,
 * to the caller's mutable list. It stops early when no trainer is loaded or when both texts are
 * empty.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.ui.cell.OrderedCell
import com.seltafen.repository.core.TrainerRepository

/**
 * Each invoke appends again, so running it twice yields two headers. The header's placement comes
 * only from the HEADER order value it carries.
 */
internal class SplashHeaderCellFallback(private val cells: MutableList<OrderedCell>) : () -> Unit {
    override fun invoke() {
        // No trainer loaded, or no trainer data inside it, means no header cell is added.
        val trainerBm = TrainerRepository.getTrainer() ?: return
        val trainer = trainerBm.trainer ?: return
        // The header is only shown when a title or a subtitle is set
        if (trainer.landingPageInfo?.splashTitleLocalized.isNullOrEmpty() &&
                trainer.landingPageInfo?.splashSubTitleLocalized.isNullOrEmpty()) {
            return
        }
        // Title or subtitle may still be null or empty here; only one of them is guaranteed
        // non-empty.
        cells.add(IntroHeaderCell(IntroCardOrder.HEADER.order,
                trainer.landingPageInfo?.splashTitleLocalized,
                trainer.landingPageInfo?.splashSubTitleLocalized))
    }

}
