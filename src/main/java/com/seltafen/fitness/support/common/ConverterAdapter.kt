package com.seltafen.fitness.support.common

/**
 * One-way conversion from F to T.
 */
interface ConverterAdapter<F, T> {
    fun doConvert(fromObject: F): T
}
