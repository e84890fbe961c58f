/*
 * Drives the login and sign-up screens end to end against the backend that AppTest starts, then
 * checks what each flow leaves in Preferences. Accounts are made either over HTTP with
 * createAccount or through the screen with signUp. Every test uses its own email, because the
 * backend keeps accounts for the whole class. Server replies are awaited with waitForText, while
 * the password-match error is asserted at once.
 */
package io.velvibex.android_sa

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class AccountTest : AppTest() {
    @Test
    fun logInShowsServerMessageThenOpensMain() {
        // The account already exists, so the first attempt fails only on the password. The backend
        // answers 401 with the credentials message.
        createAccount("login@example.com")
        rule.onNodeWithText("Email").performTextInput("login@example.com")
        rule.onNodeWithText("Password").performTextInput("wrong-password")
        rule.onNodeWithText("Login").performClick()
        waitForText("These credentials do not match our records.")
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("These credentials do not match our records.").assertDoesNotExist()

        // The field is cleared first because performTextInput adds to the text already there.
        rule.onNodeWithText("Password").performTextClearance()
        rule.onNodeWithText("Password").performTextInput(PASSWORD)
        rule.onNodeWithText("Login").performClick()

        waitForText("My Plan")
        assertEquals("login@example.com", Preferences.email)
        assertNotNull(Preferences.token)
        // ShadowLog collects the android.util.Log calls made under Robolectric. No logged message
        // may contain the token.
        assertTrue(ShadowLog.getLogs().none { it.msg.contains(Preferences.token!!) })
    }

    @Test
    fun signUpValidatesThenOpensMain() {
        // This email is taken in advance so that the second attempt gets the backend's
        // duplicate-email reply.
        createAccount("taken@example.com")
        rule.onNodeWithText("Sign up").performClick()
        rule.onNodeWithText("Email").performTextInput("taken@example.com")
        rule.onNodeWithText("Password").performTextInput(PASSWORD)
        // A differing repeat is expected to fail without a server round trip. That is why the next
        // check asserts immediately instead of waiting.
        rule.onNodeWithText("Repeat password").performTextInput("secret2")
        rule.onNodeWithText("Sign up").performClick()
        rule.onNodeWithText("Passwords do not match").assertIsDisplayed()
        rule.onNodeWithText("OK").performClick()

        rule.onNodeWithText("Repeat password").performTextClearance()
        rule.onNodeWithText("Repeat password").performTextInput(PASSWORD)
        rule.onNodeWithText("Sign up").performClick()
        waitForText("The email has already been taken.")
        rule.onNodeWithText("OK").performClick()

        rule.onNodeWithText("taken@example.com").performTextClearance()
        rule.onNodeWithText("Email").performTextInput("new@example.com")
        rule.onNodeWithText("Sign up").performClick()

        waitForText("My Plan")
        assertEquals("new@example.com", Preferences.email)
        assertNotNull(Preferences.token)
    }

    @Test
    fun logOutReturnsToLoginAndClearsSession() {
        signUp("logout@example.com")
        clickMyPlan()
        rule.onNodeWithText("Logout").performClick()

        rule.onNodeWithText("Login").assertIsDisplayed()
        assertNull(Preferences.token)
        assertNull(Preferences.email)
    }

    @Test
    fun endedSessionClearsTokenAndEmail() {
        signUp("expiry@example.com")
        // After this call the backend answers the token with E0113. Clicking My Plan is relied on
        // to make an authorised request, and the app is then expected to clear the token.
        backend.endSession(Preferences.token!!)

        clickMyPlan()

        // waitFor is used because the token is cleared only after the backend's reply is handled.
        waitFor { Preferences.token == null }
        assertNull(Preferences.email)
    }

    @Test
    fun purchaseCheckIsRefused() {
        var status: Int? = null
        var body: JSONObject? = null
        // Api is called directly, without the UI. The backend always answers this POST with 422
        // and an errors object. The callback is expected to get an error together with the body
        // and status.
        Api().verifyPurchase("purchase-token", "io.velvibex.android_sa", "1m", "order-1", "0") { error, json, code ->
            assertNotNull(error)
            body = json
            status = code
        }

        // The callback runs later, so status stays null until waitFor lets the reply through.
        waitFor { status != null }
        assertEquals(422, status)
        assertTrue(body!!.has("errors"))
    }
}
