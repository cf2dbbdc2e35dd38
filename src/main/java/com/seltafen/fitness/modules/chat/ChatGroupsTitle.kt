/*
 * A chat list cell that holds a title string; equality compares only that title.
 */
package com.seltafen.fitness.modules.chat

data class ChatGroupsTitle(val title: String): ChatCell
