/*
 * With no stored session the app opens on the login form, and its Sign up button leads to the
 * sign-up form with a way back.
 */
package io.velvibex.android_sa

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun withoutSessionLoginShowsAndSignUpOpens() {
        rule.onNodeWithText("Email").assertIsDisplayed()
        rule.onNodeWithText("Password").assertIsDisplayed()
        rule.onNodeWithText("Login").assertIsDisplayed()

        rule.onNodeWithText("Sign up").performClick()

        rule.onNodeWithText("Repeat password").assertIsDisplayed()
        rule.onNodeWithText("Back to login").assertIsDisplayed()
    }
}
