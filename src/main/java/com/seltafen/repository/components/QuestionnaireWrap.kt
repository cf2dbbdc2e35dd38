/*
 * Wraps a Questionnaire with a fixed id and remote path so it can be passed around as a Wrap;
 * toDataObject returns the questionnaire reference unchanged.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.Questionnaire

import java.util.HashMap

import org.json.JSONObject

/**
 * File-level string constants; nothing in this file reads them.
 */
const val CHECK_IN = "checkin"
const val SAMPLE = "sample"

class QuestionnaireWrap(
    private val _id: String, private val _path: String, val questionnaire: Questionnaire
) : Wrap {


    override val id: String get() {
        return _id
    }

    override val remotePath: String get() {
        return _path
    }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return questionnaire
    }


}
