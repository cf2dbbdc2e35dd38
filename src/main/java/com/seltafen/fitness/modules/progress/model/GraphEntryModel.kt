/*
 * Serializable pairing of a date string with a double value; no date parsing happens here.
 */
package com.seltafen.fitness.modules.progress.model

import java.io.Serializable

data class GraphEntryModel(var date: String, var value: Double) : Serializable
