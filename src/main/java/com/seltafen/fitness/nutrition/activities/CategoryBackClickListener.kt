/*
 * Guards the back action of the nutrition category screen. When any cells are selected, it shows a
 * cancellable confirm dialog in which only the positive button leaves the screen; with no
 * selection, the activity goes back at once.
 */
package com.seltafen.fitness.nutrition.activities

import android.view.View
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.popup.DialogPopup

internal class CategoryBackClickListener(
    private val activity: NutritionCategoryActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A null selection counts as zero, so back is pressed without a prompt.
        if ((activity.viewModel.selectedCells.value?.size ?: 0) > 0) {
            DialogPopup.setTitle(activity.getString(R.string.confirmTitle))
                .setMessage(activity.getString(R.string.foodItemToAdd))
                .isCancellable(true)
                .setNegativeButtonText(activity.getString(R.string.no)) {}
                .setPositiveButtonText(activity.getString(R.string.yes)) {
                    // Confirming discards the unsaved selection by leaving the screen; declining
                    // keeps the user here.
                    activity.onBackPressed()
                }.show(activity.supportFragmentManager)
        } else {
            // Both paths end in the same onBackPressed call, so any other back handling in the
            // activity applies either way.
            activity.onBackPressed()
        }
    }
}
