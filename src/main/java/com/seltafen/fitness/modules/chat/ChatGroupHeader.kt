package com.seltafen.fitness.modules.chat

/**
 * Header of the chat screen for the selected group: the group itself plus the badge of all unread
 * chats and whether the switch-groups button and the group picture are shown.
 */
data class ChatGroupHeader(override val groupId: String,
                           override val groupName: String,
                           override val groupImage: String?,
                           override val groupDesc: String?,
                           override val isMainTrainer: Boolean,
                           override val isMute: Boolean,
                           override val unreadCount: Int,
                           val showGroupsCTA: Boolean,
                           val totalUnreadCount: Int,
                           val showImage: Boolean) : ChatGroup
