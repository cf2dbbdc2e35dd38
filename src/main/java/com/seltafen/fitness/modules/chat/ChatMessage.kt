/*
 * Fields shared by every chat message cell; sender name and image are nullable, while the
 * timestamp is a string.
 */
package com.seltafen.fitness.modules.chat

interface ChatMessage: ChatCell {
    val id:String;
    val senderId:String;
    val senderName:String?;
    val senderImage:String?;
    val timestamp:String;
    val isMainTrainer:Boolean
}
