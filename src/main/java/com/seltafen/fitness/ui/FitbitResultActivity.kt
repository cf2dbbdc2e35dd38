/*
 * Screen that takes the Fitbit authorization redirect, hands its code to the view model to fetch
 * and save a token, and closes once the view model reports the connection result. The redirect is
 * read only in onNewIntent, so it is handled only when this activity instance already exists, and
 * the intent it was created with is never checked for a code. The observer registered in onCreate
 * then reacts to the LiveData the token request updates.
 */
package com.seltafen.fitness.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.viewmodel.FitbitResultViewModel
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.extension.showLongToast
import com.seltafen.fitness.ui.core.BaseScopeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class FitbitResultActivity : BaseScopeActivity<FitbitResultViewModel>() {

  private val homeViewModel: FitbitResultViewModel by viewModel()

  companion object {
    const val SHOW_FEEDBACK = "feedback"
  }

  override val viewModel: FitbitResultViewModel get() = homeViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Every emitted value finishes the activity; the toast appears only when the value is true and
    // the launching intent carries SHOW_FEEDBACK.
    homeViewModel.fitBitTackerConnectedLiveData.observe(this, Observer {
      if (it && intent.hasExtra(SHOW_FEEDBACK)){
        if (intent.hasExtra(SHOW_FEEDBACK))
          showLongToast(getString(com.seltafen.fitness.ui.R.string.connectedConfirmation))
      }
      finish()
    })

    findViewById<AppCompatImageView?>(R.id.ivDismiss)?.setSafeOnClickListener { finish() }
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // Only URIs whose host is "fitbit" pass; a null intent or null data fails this check and
    // nothing happens.
    if (intent?.data?.host == "fitbit"){
      // Reads only the "code" parameter from the query; a redirect without one is ignored.
      intent.data?.getQueryParameter("code")?.let { homeViewModel.fetchFitBitTokenAndSave(it) }
    }
  }

  override fun getLayoutRes(): Int = R.layout.activity_fitbit_result
}
