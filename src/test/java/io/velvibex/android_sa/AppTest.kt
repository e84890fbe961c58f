package io.velvibex.android_sa

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ApiServer

/**
 * Runs MainActivity under Robolectric against the stub backend, which starts before the activity
 * and is what Api calls (api.url).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    val model: MainViewModel
        get() = ViewModelProvider(rule.activity)[MainViewModel::class.java]

    /** Lets the main looper run the backend's replies until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting" }
            Thread.sleep(10)
            rule.waitForIdle()
        }
    }

    fun waitForText(text: String) = waitFor {
        rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** The FAB's merged node carries only its icon's description, so its text is found unmerged. */
    fun clickMyPlan() = rule.onNodeWithText("My Plan", useUnmergedTree = true).performClick()

    /** Makes an account on the backend without the app. */
    fun createAccount(email: String, password: String = PASSWORD) {
        val form = FormBody.Builder().add("email", email).add("email_password", password).build()
        OkHttpClient().newCall(Request.Builder().url("${backend.url()}auth/email").post(form).build()).execute().close()
    }

    /** Signs up through the sign-up screen and waits for the main screen. */
    fun signUp(email: String) {
        rule.onNodeWithText("Sign up").performClick()
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput(PASSWORD)
        rule.onNodeWithText("Repeat password").performTextInput(PASSWORD)
        rule.onNodeWithText("Sign up").performClick()
        waitForText("My Plan")
    }

    companion object {
        const val PASSWORD = "secret1"
        lateinit var backend: ApiServer

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = ApiServer.start(0)
            System.setProperty("api.url", backend.url())
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() {
            backend.stop()
        }
    }
}
