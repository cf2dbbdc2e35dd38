/*
 * Holds an ordered video section with its template layout; url is mutable, and url and thumbnail
 * default to null.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.ui.cell.OrderedCell
import com.seltafen.repository.data.TemplateLayout

class IntroVideoCell(
    order: Int,
    val templateLayout: TemplateLayout,
    var url: String? = null,
    val thumbnail: String? = null
) : OrderedCell(order)
