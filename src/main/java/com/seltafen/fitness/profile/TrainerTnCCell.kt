/*
 * A list cell with nullable titles and texts for terms and privacy sections.
 */
package com.seltafen.fitness.profile

import com.seltafen.fitness.ui.cell.Cell

class TrainerTnCCell(
        var tncTitle: String? = null,
        var tncData: String? = null,
        var privacyTitle: String? = null,
        var privacyData: String? = null) : Cell
