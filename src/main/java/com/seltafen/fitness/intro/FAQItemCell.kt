/*
 * Holds one FAQ question and answer pair; unlike them, isExpanded is mutable after creation.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.ui.cell.Cell

class FAQItemCell(val question: String?, val answer: String?, var isExpanded: Boolean) : Cell
