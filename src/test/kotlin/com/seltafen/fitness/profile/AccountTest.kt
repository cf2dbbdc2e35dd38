/*
 * Drives the profile tab's change-password and delete-account flows under Robolectric and checks
 * the outcome in the in-process backend: its account map, its document store and its request log.
 * The backend is started before each test and stopped after it. Every test assumes the seeded
 * password is still in place when it begins. The two helpers walk the UI from the profile tab
 * through the form or the dialogs and then return the activity, so that tests can inspect toasts,
 * field errors and stored state afterwards.
 */
package com.seltafen.fitness.profile

import android.app.Activity
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import backend.Backend
import com.google.android.material.textfield.TextInputLayout
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.onboarding.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Change password and delete account, from the profile tab of a password user (Ava). */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before fun backend() { AppRun.startBackend() }
    @After fun stop() = AppRun.stop()

    /**
     * Fills the old and new password fields and presses Next. The activity is returned for the
     * callers that look at field errors afterwards.
     */
    private fun changePassword(old: String, new: String): Activity {
        val home = ProfileRun.avaProfileTab()
        ProfileRun.clickRow(home, "Change password")
        home.findViewById<EditText>(R.id.etOldPassword).setText(old)
        home.findViewById<EditText>(R.id.etNewPassword).setText(new)
        AppRun.click(home, R.id.btnNext)
        return home
    }

    @Test fun changePasswordStoresTheNewPassword() {
        changePassword("ava-pass-1", "ava-pass-2")
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast())
        assertTrue(Backend.accounts.getValue("ava@example.com").checkPassword("ava-pass-2"))
    }

    @Test fun wrongCurrentPasswordShowsTheServerMessage() {
        changePassword("not-my-password", "ava-pass-2")
        assertEquals("The current password is incorrect", ShadowToast.getTextOfLatestToast())
        // The stored password must still be the seeded one, so a rejected change leaves the
        // account untouched.
        assertTrue(Backend.accounts.getValue("ava@example.com").checkPassword("ava-pass-1"))
    }

    @Test fun emptyNewPasswordIsNotSent() {
        // Counts the earlier changePassword entries first. Equal counts before and after then show
        // that the empty form sent no request, whatever the log already held.
        val sent = Backend.log.count { "changePassword" in it }
        val home = changePassword("ava-pass-1", "")
        // The error!! fails the test outright if the layout shows no error at all.
        assertTrue(home.findViewById<TextInputLayout>(R.id.etNewPasswordLayout).error!!.isNotEmpty())
        assertEquals(sent, Backend.log.count { "changePassword" in it })
    }

    private fun deleteAccount(password: String): Activity {
        val home = ProfileRun.avaProfileTab()
        ProfileRun.clickRow(home, "My profile")
        ProfileRun.clickRow(home, "Delete account")
        ProfileRun.clickInDialog("Proceed")
        // After Proceed on the confirmation dialog, the latest dialog is the password prompt. Its
        // only EditText is found by walking the dialog's view tree.
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        (ProfileRun.find(ask.window!!.decorView) { it is EditText } as EditText).setText(password)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.settle()
        return home
    }

    @Test fun deleteAccountRemovesTheProfileAndAccount() {
        deleteAccount("ava-pass-1")
        assertFalse(Backend.store.document("user_profiles/up_ava").get().result.exists())
        assertFalse(Backend.accounts.containsKey("ava@example.com"))
        // lets the app's logout after the deletion (UserRepository.logout, on a background thread) end within this test
        Thread.sleep(1500)
    }

    @Test fun deleteAccountWithWrongPasswordKeepsIt() {
        deleteAccount("wrong")
        assertTrue(Backend.store.document("user_profiles/up_ava").get().result.exists())
        // The deleteMe call answered 400 and the profile document is still there, so a wrong
        // password deletes nothing.
        assertEquals("POST /rpc/deleteMe -> 400", Backend.log.last { "deleteMe" in it })
    }
}
