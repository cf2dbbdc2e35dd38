/*
 * A video chat message: the common ChatMessage sender and timestamp fields plus a video string,
 * with equality comparing all fields.
 */
package com.seltafen.fitness.modules.chat

data class ChatVideo(override val id:String, override val timestamp:String, override val senderId:String,
                     override val senderName:String?, override val senderImage:String?,
                     override val isMainTrainer:Boolean,
                     val video: String): ChatMessage
