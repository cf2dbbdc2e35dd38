/*
 * ViewHolder for the water card row; it looks up the title, progress and goal text views once when
 * built and keeps the click callback it is given.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.ui.cell.Cell

/**
 * WaterDelegate creates it with the inflated water_delegate layout and its own onCellClick lambda.
 */
class WaterDelagteViewHolder(itemView: View, private val onClick: (Cell) -> Unit) :
    RecyclerView.ViewHolder(itemView) {

    private var tv_water: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_water)
    private var tv_water_progress: AppCompatTextView =
        itemView.findViewById<AppCompatTextView>(R.id.tv_water_progress)
    private var tv_water_goal: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_water_goal)
}
