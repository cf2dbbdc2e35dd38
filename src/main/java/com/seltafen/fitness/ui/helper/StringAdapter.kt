/*
 * Shows a list of strings in a RecyclerView and passes a tapped entry's string to the click
 * callback. onCreateViewHolder inflates one cell, onBindViewHolder picks the string by position,
 * and bind writes it and sets the tap handler.
 */
package com.seltafen.fitness.ui.helper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.ui.R

class StringAdapter(
    val list: List<String>,
    val click: (String) -> Unit
) :
    RecyclerView.Adapter<StringAdapter.StringViewHolder>() {

    inner class StringViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(value: String) {
            val textView: AppCompatTextView = itemView.findViewById(R.id.tv_name)
            textView.text = value
            // This is set again on each bind, so a reused cell reports its current string rather
            // than the one it showed before.
            itemView.setSafeOnClickListener { click(value) }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StringViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView adds the view itself.
        val inflatedView = inflater.inflate(R.layout.cell_string_item, parent, false)
        return StringViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: StringViewHolder, position: Int) {
        val item = list[position]
        holder.bind(item)
    }

    override fun getItemCount() = list.size
}
