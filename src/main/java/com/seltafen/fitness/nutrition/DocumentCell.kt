/*
 * Immutable cell data for a document: title, path, optional type and a hasQualifiedUrl flag.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell

class DocumentCell(
        val documentTitle: String,
        val documentPath: String,
        val documentType: String?,
        val hasQualifiedUrl: Boolean
) : Cell
