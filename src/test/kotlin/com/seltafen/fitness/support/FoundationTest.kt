/*
 * Robolectric tests that start the in-process backend before each test and stop it after, then
 * check the support helpers the screens rely on. login() builds a view model, runs the login
 * request through safeApiCall and returns both, because a failure is turned into a DataState by
 * that same view model. The other tests call the helpers directly: day differences, image URL
 * rewriting, initials, copying picked content into the cache, weekday ranges and Base64 bitmap
 * decoding.
 */
package com.seltafen.fitness.support

import android.net.Uri
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.utils.CustomWeekdayCalenderDayValidator
import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.fitness.support.utils.firstAndLastInitials
import com.seltafen.fitness.support.utils.initials
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.api.LoginApi
import com.seltafen.repository.model.login.LoginPasswordRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowBitmapFactory
import java.io.File
import java.util.Calendar
import java.util.GregorianCalendar

/** Rules the screens rest on: API results as DataState, date arithmetic, image addresses. */
@RunWith(RobolectricTestRunner::class)
class FoundationTest {
    @Before fun backend() { AppRun.startBackend() }
    @After fun stop() = AppRun.stop()

    /**
     * Returning the view model along with the result lets the caller convert a Failure with
     * toFailureDataState.
     */
    private fun login(password: String) = runBlocking {
        // LoginApi comes from the Koin context, so backend() must have run before any call.
        val api = KoinContextHandler.get().get<LoginApi>()
        val viewModel = BaseScopeViewModel(AppRun.app)
        viewModel to viewModel.safeApiCall(api.loginAsync(LoginPasswordRequest("demotrainer", "ava@example.com", password)))
    }

    @Test fun apiCallsBecomeSuccessOrAFailureWithTheBackendsCodeAndMessage() {
        val (_, success) = login("ava-pass-1")
        // A successful login's body carries a non-blank token, and the !! makes a missing token
        // fail the test.
        assertTrue((success as Result.Success).body?.token!!.isNotBlank())
        val (viewModel, failure) = login("wrong")
        val state = viewModel.toFailureDataState(failure as Result.Failure<*>)
        // 401 is the backend's code for the wrong password, passed through unchanged into
        // errorCode.
        assertEquals(401, state.errorCode)
        assertTrue(state.errorMessage.isNotBlank())
        assertTrue(state is DataState.Failure)
    }

    @Test fun daysBetweenDatesCountWholeDaysAcrossMonths() {
        // The later date comes first. From 27 Feb to 02 Mar 2026 is 3 days, because 2026 is not a
        // leap year.
        assertEquals(3, DateHelper.getDaysDifference("02 Mar 2026", "27 Feb 2026"))
        // A null date gives 0 rather than a throw.
        assertEquals(0, DateHelper.getDaysDifference(null, "27 Feb 2026"))
    }

    @Test fun onlyResizingHostsGetAWidth() {
        // A URL on a host that is not resized comes back unchanged.
        assertEquals("https://cdn.example/a.jpg", "https://cdn.example/a.jpg".optimizedImageUrl())
        // For the googleusercontent host, the =s1600 size suffix is replaced by =w followed by a
        // width in digits.
        assertTrue("https://lh3.googleusercontent.com/abc=s1600".optimizedImageUrl()!!.matches(Regex("https://lh3.googleusercontent.com/abc=w\\d+")))
    }

    /** A name's initials take one letter per word; the first-and-last form, the first and last word's. */
    @Test fun initialsTakeOneLetterPerWord() {
        assertEquals("JPM", "John Paul Miller".initials())
        // The first and last words give John and Miller, so JM, and the middle word is skipped.
        assertEquals("JM", "John Paul Miller".firstAndLastInitials())
        // A single word gives JO, the first two letters of John.
        assertEquals("JO", "John".firstAndLastInitials())
    }

    /** Content picked from another app is copied into the cache's picked folder, under the last part of its name. */
    @Test fun contentFromAnotherAppIsCopiedIntoThePickedFolder() {
        val uri = Uri.parse("content://com.example.files/doc/7")
        // The shadow resolver serves these bytes for the URI, and the cursor below supplies its
        // display name.
        shadowOf(AppRun.app.contentResolver).registerInputStream(uri, "plan".byteInputStream())
        shadowOf(AppRun.app.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getString(columnIndex: Int) = "../../plan.txt"
            override fun close() {}
        })
        val copy = File(FileUtils.getPath(uri)!!)
        // The ../ parts of the name are dropped and only plan.txt is kept, so the copy stays
        // inside the picked folder.
        assertEquals(File(AppRun.app.cacheDir, "picked/plan.txt"), copy)
        assertEquals("plan", copy.readText())
    }

    /** The days in a range on the chosen weekdays are just those weekdays. */
    @Test fun daysInRangeAreOnTheChosenWeekdays() {
        // The expected days show that both ends are included: 2 March is a Monday and 19 is the
        // last Thursday before Sunday 22.
        val days = CustomWeekdayCalenderDayValidator.getAllXDayInRange(
            GregorianCalendar(2026, Calendar.MARCH, 2, 12, 0), GregorianCalendar(2026, Calendar.MARCH, 22, 12, 0),
            listOf(Calendar.MONDAY, Calendar.THURSDAY))
        assertEquals(listOf(2, 5, 9, 12, 16, 19), days.map { it[Calendar.DAY_OF_MONTH] })
    }

    /** Rule: Base64 data that is not a picture decodes to no bitmap (the decoder refuses it, as a phone's does). */
    @Test fun base64ThatIsNoPictureDecodesToNothing() {
        // Robolectric's decoder otherwise returns a bitmap even for invalid data, and false makes
        // it reject bytes that are not an image.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        assertNull(ImageCompressionUtil.decode(android.util.Base64.encodeToString("not a picture".toByteArray(), android.util.Base64.DEFAULT)))
    }
}
