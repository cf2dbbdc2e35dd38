/*
 * Stateless Cell with an empty constructor; it carries no data beyond its type.
 */
package com.seltafen.fitness.modules.profile.cell.profilequestionnairecell

import com.seltafen.fitness.ui.cell.Cell

class DeleteAccountCell() : Cell {

}
