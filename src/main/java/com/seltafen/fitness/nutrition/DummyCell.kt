/*
 * Cell with no fields or behaviour; consumers can only check its type.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell

class DummyCell : Cell
