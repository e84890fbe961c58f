package io.velvibex.android_sa

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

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
