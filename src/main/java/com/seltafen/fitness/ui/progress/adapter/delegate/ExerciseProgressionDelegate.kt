/*
 * Builds an adapter delegate that inflates the progress exercise cell layout for
 * ProgressionExerciseCell items and hands binding to ExerciseProgressionHolderBinder. The match
 * check runs before binding and stores the list size in a reference that the binder also holds.
 */
package com.seltafen.fitness.ui.progress.adapter.delegate

import android.view.LayoutInflater
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.progress.adapter.ExerciseProgressionAdapter
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import java.util.concurrent.atomic.AtomicReference

fun exerciseProgressionDelegate(
    isHorizontal: Boolean,
    interactionListener: ExerciseProgressionAdapter.ExerciseInteractionListener
): AdapterDelegate<List<Cell>> {
    // Starts at 0 and is shared with the binder, so it keeps the latest list size.
    val itemCount = AtomicReference<Int?>(0)
    return adapterDelegateLayoutContainer<ProgressionExerciseCell, Cell>(
        R.layout.cell_home_progress_exercise,
        { item, items, _ ->
            // remember the list size so item margins can be set for the last position
            itemCount.set(items.size)
            // The size is recorded for every item checked, even items this delegate rejects.
            item is ProgressionExerciseCell
        },
        block = ExerciseProgressionHolderBinder(isHorizontal, itemCount, interactionListener),
        layoutInflater = { parent, layoutRes ->
            LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        }
    )
}
