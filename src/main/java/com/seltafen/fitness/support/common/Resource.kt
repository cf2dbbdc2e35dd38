package com.seltafen.fitness.support.common

/**
 * Result of a load: the data, or the exception that stopped it.
 *
 * [data] hands back what it holds without a null check, as a Java getter would (callers test
 * [isSuccessful] or read it with `?.`), and [isSuccessful] reads both as a property and as a call.
 */
class Resource<out T>(private val data: T?, private val error: Exception? = null) {

    /**
     * Failure form: no data, only the exception.
     */
    constructor(exception: Exception?) : this(null, exception)

    /**
     * True when no exception was recorded; the data may still be null (e.g. a missing document).
     */
    @get:JvmName("isSuccessfulValue")
    val isSuccessful: Boolean
        get() = error == null

    /**
     * Same check as the property, whose JvmName keeps the two JVM getters apart.
     */
    fun isSuccessful(): Boolean = error == null

    val hasError: Boolean
        get() = error != null

    /**
     * Unchecked: when data is null this returns null as T, and the failure appears only where the
     * caller uses it.
     */
    fun data(): T = unchecked(data)

    fun error(): Exception? = error

    override fun toString(): String = "Resource(data=$data, error=$error)"

    private companion object {
        @Suppress("UNCHECKED_CAST")
        fun <R> unchecked(value: Any?): R = value as R
    }
}
