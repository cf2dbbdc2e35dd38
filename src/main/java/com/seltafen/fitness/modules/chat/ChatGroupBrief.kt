/*
 * Holds one group's summary as a ChatGroup, adding the latest message text and an optional
 * timestamp string. Equality compares every property.
 */
package com.seltafen.fitness.modules.chat

data class ChatGroupBrief(override val groupId: String,
                          override val groupName: String,
                          override val groupImage: String?,
                          override val groupDesc: String?,
                          override val isMainTrainer: Boolean,
                          override val isMute: Boolean,
                          override val unreadCount: Int,
                          val lastMessage: String,
                          val timestamp: String?) : ChatGroup
