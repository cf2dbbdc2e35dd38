/*
 * Creates a front-camera CameraCapturerCompat on the view model's application base context and
 * wires its callback back to the view model.
 */
package com.seltafen.fitness.ui.livesession.viewmodel

import com.seltafen.fitness.ui.livesession.CameraCapturerCompat

/**
 * Lazily builds the front-camera capturer for the view model and reposts the local member through
 * the callback passed to CameraCapturerCompat.
 */
internal class FrontCameraCapturerFactory(private val viewModel: VideoCallViewModel) :
    () -> CameraCapturerCompat {
    override fun invoke(): CameraCapturerCompat {
        // Each invoke builds a new capturer, so there is only one instance if the caller invokes
        // this only once.
        return CameraCapturerCompat(
            viewModel.app.baseContext,
            CameraCapturerCompat.Source.FRONT_CAMERA
        ) {
            // Reposting lets observers pick up the local member again when the capturer invokes
            // this callback.
            viewModel.postLocalMember()
        }
    }
}
