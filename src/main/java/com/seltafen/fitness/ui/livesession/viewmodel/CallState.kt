/*
 * Lists the connection phases a live-session call member can be in.
 */
package com.seltafen.fitness.ui.livesession.viewmodel

enum class CallState {
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    DISCONNECTED,
}
