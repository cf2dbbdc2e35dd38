/*
 * A text chat message: the common ChatMessage sender and timestamp fields plus the message string,
 * with equality comparing all fields.
 */
package com.seltafen.fitness.modules.chat

data class ChatText(override val id:String, override val timestamp:String, override val senderId:String,
                    override val senderName:String?, override val senderImage:String?,
                    override val isMainTrainer:Boolean,
                    val message: String): ChatMessage
