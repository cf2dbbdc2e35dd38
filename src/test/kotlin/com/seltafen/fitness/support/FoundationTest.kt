package com.seltafen.fitness.support

import com.seltafen.fitness.AppRun
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.api.LoginApi
import com.seltafen.repository.model.login.LoginPasswordRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner

/** Rules the screens rest on: API results as DataState, date arithmetic, image addresses. */
@RunWith(RobolectricTestRunner::class)
class FoundationTest {
    @Before fun backend() { AppRun.startBackend() }
    @After fun stop() = AppRun.stop()

    /**
     * A fresh view model per call, returned with the result so the same instance maps the failure.
     */
    private fun login(password: String) = runBlocking {
        val api = KoinContextHandler.get().get<LoginApi>()
        val viewModel = BaseScopeViewModel(AppRun.app)
        viewModel to viewModel.safeApiCall(api.loginAsync(LoginPasswordRequest("demotrainer", "ava@example.com", password)))
    }

    @Test fun apiCallsBecomeSuccessOrAFailureWithTheBackendsCodeAndMessage() {
        val (_, success) = login("ava-pass-1")
        assertTrue((success as Result.Success).body?.token!!.isNotBlank())
        val (viewModel, failure) = login("wrong")
        val state = viewModel.toFailureDataState(failure as Result.Failure<*>)
        // The backend's HTTP status for the refused login is carried into the DataState.
        assertEquals(401, state.errorCode)
        assertTrue(state.errorMessage.isNotBlank())
        assertTrue(state is DataState.Failure)
    }

    @Test fun daysBetweenDatesCountWholeDaysAcrossMonths() {
        // Later date first. 2026 is not a leap year, so from 27 Feb the days run 28 Feb, 1 Mar and
        // 2 Mar: 3.
        assertEquals(3, DateHelper.getDaysDifference("02 Mar 2026", "27 Feb 2026"))
        // A missing date gives 0 rather than throwing.
        assertEquals(0, DateHelper.getDaysDifference(null, "27 Feb 2026"))
    }

    @Test fun onlyResizingHostsGetAWidth() {
        assertEquals("https://cdn.example/a.jpg", "https://cdn.example/a.jpg".optimizedImageUrl())
        // The size suffix s1600 becomes a width w<digits>; the host above, not in this list, is
        // left unchanged.
        assertTrue("https://lh3.googleusercontent.com/abc=s1600".optimizedImageUrl()!!.matches(Regex("https://lh3.googleusercontent.com/abc=w\\d+")))
    }
}
