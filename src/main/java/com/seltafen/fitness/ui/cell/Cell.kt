/*
 * Marker type for every list cell; because it extends Serializable, every implementation is a
 * Serializable type.
 */
package com.seltafen.fitness.ui.cell

import java.io.Serializable

interface Cell : Serializable
