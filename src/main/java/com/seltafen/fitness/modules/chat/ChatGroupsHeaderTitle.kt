/*
 * A chat list cell that holds a header title string.
 */
package com.seltafen.fitness.modules.chat

data class ChatGroupsHeaderTitle(val title: String): ChatCell
