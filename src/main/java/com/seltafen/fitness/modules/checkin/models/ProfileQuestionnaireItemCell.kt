/*
 * Holds one questionnaire question with its answers, type, position and optional flag as a display
 * cell.
 */
package com.seltafen.fitness.modules.checkin.models

import com.seltafen.fitness.ui.cell.Cell

class ProfileQuestionnaireItemCell(
    var question: String,
    var answer: List<String>?,
    val border: Boolean= true,
    var questionType : String,
    var questionIndex : Int,
    var isOptional : Boolean? = true
) : Cell
