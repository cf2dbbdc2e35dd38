/*
 * Holds a group's full details as a ChatGroup, adding a required joined-timestamp string in place
 * of the brief form's last message.
 */
package com.seltafen.fitness.modules.chat

data class ChatGroupDetails(override val groupId: String,
                            override val groupName: String,
                            override val groupImage: String?,
                            override val groupDesc: String?,
                            override val isMainTrainer: Boolean,
                            override val isMute: Boolean,
                            override val unreadCount: Int,
                            val joinedTimestamp: String) : ChatGroup
