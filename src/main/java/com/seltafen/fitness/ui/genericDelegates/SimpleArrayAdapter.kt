/*
 * Adapts strings for a drop-down, shrinking a null or empty item to a 1-pixel row and giving every
 * other row content height and padding.
 */
package com.seltafen.fitness.ui.genericDelegates

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

class SimpleArrayAdapter(
    context: Context,
    resource: Int,
    objects: List<String>
) : ArrayAdapter<String?>(context, resource, objects) {
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val view = super.getDropDownView(position, convertView, parent)
        if (getItem(position).isNullOrEmpty()) {
            // Collapse the row for empty items
            view.layoutParams.height = 1
        } else {
            // The height is reset here because super may reuse a convertView that an empty item
            // collapsed earlier.
            view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            view.setPadding(12, 16, 12, 16)
        }
        return view
    }
}
