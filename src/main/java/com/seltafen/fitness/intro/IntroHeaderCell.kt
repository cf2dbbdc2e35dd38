/*
 * Holds an ordered header with a title and subtitle. Its images, button text and button link are
 * optional and default to null when omitted.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.ui.cell.OrderedCell
import com.seltafen.repository.data.TemplateMedia

class IntroHeaderCell(
    order: Int,
    val title: String?,
    val subtitle: String?,
    val images: List<TemplateMedia>? = null,
    val buttonText: String? = null,
    val buttonLink: String? = null
) :
    OrderedCell(order)
