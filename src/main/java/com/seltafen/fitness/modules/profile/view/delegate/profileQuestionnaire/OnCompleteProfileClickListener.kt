/*
 * Callback that the questionnaire header delegate invokes when its complete-profile view is
 * tapped.
 */
package com.seltafen.fitness.modules.profile.view.delegate.profileQuestionnaire

interface OnCompleteProfileClickListener {
    fun onCompleteProfileClicked()
}
