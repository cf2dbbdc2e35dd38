package com.seltafen.fitness.modules.chat.legacy.adapter

/**
 * Sender and receiver variants of each kind take adjacent ids, even for the sender and odd for the
 * receiver.
 */
const val SENDER_TEXT = 0
const val RECEIVER_TEXT = 1
const val SENDER_IMAGE = 2
const val RECEIVER_IMAGE = 3
const val SENDER_ATTACHMENT = 4
const val RECEIVER_ATTACHMENT = 5
const val SENDER_VIDEO = 6
const val RECEIVER_VIDEO = 7
const val SENDER_AUDIO_ATTACHMENT = 8
const val RECEIVER_AUDIO_ATTACHMENT = 9
/**
 * The unknown types are negative, so they can never clash with the ids of the known kinds.
 */
const val RECEIVER_UNKNOWN = -1
const val SENDER_UNKNOWN = -2
