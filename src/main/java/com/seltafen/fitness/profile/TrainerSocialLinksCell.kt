/*
 * Profile cell holding the trainer's filtered social links, or null.
 */
package com.seltafen.fitness.profile

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.Link

class TrainerSocialLinksCell(val list: List<Link>? = null) : Cell
