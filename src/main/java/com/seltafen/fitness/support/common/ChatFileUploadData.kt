/*
 * Bus event holding upload percentage, status code and identifier.
 */
package com.seltafen.fitness.support.common

data class ChatFileUploadData(val uploadPercentage: Int, val status: Int, val identifier: String) : BaseEventClass()
