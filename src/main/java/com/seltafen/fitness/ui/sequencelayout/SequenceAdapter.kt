/*
 * Data source for sequence steps that gives an item count, looks up items and binds each onto a
 * SequenceStep.
 */
package com.seltafen.fitness.ui.sequencelayout

abstract class SequenceAdapter<T> {

    abstract fun getCount(): Int
    abstract fun getItem(position: Int): T
    abstract fun bindView(sequenceStep: SequenceStep, item: T?)
}
