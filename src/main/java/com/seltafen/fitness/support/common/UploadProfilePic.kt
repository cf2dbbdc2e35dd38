package com.seltafen.fitness.support.common

/**
 * Bus event asking the profile screen to upload the picture saved under [fileName].
 */
class UploadProfilePic(val fileName: String?) : BaseEventClass()
