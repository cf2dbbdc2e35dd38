/*
 * Group row data for chat lists, exposed as a ChatCell for adapters.
 */
package com.seltafen.fitness.modules.chat

interface ChatGroup : ChatCell {
    val groupId: String
    val groupName: String
    val groupDesc: String?
    val groupImage: String?
    val unreadCount: Int
    val isMainTrainer : Boolean
    val isMute: Boolean
}
