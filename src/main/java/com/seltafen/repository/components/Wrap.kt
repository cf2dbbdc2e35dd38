package com.seltafen.repository.components

import org.json.JSONObject
import java.io.Serializable

/**
 * This interface enforces remote path or reference, its id and Serialized data.
 * */
interface Wrap : Serializable {

    /**
     * Points to the remote path or reference on the server.
     * */
    val remotePath: String

    /**
     * ID will be of string type although it might point to an int value.
     * */
    val id: String

    /**
     * A method that returns a json object
     * */
    fun toJSON(): JSONObject

    fun toHashMap(): HashMap<String, Any>

    /**
     * Returns only data object without json serialization or deserialization
     * */
    fun toDataObject(): Any

}
