/*
 * Checks code redemption in two ways. One goes through the My Plan drawer's redeem form. The other
 * calls checkRedeem on a RedeemViewModel and reads each result text. The backend starts with no
 * codes, so addCode comes just before the step that should succeed. A code, once used, stays used
 * for the rest of the class.
 */
package io.velvibex.android_sa

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.ApiServer

class RedeemTest : AppTest() {
    @Test
    fun redeemCode() {
        signUp("redeem@example.com")
        clickMyPlan()
        rule.onNodeWithText("Redeem a Code").performClick()
        rule.onNodeWithText("Code").performTextInput("NO-SUCH-CODE")
        rule.onNodeWithText("Apply code").performClick()
        // A code the backend doesn't know gets a 404, which the app shows as this text in a
        // dialog.
        waitForText("The code is incorrect. Please try again.")
        rule.onNodeWithText("OK").performClick()

        // The code is added while the form is still open. The next apply is expected to succeed
        // and, once OK is tapped, to update the plan text.
        backend.addCode("GIFT-1", ApiServer.Plan("Gift Year", false, false))
        rule.onNodeWithText("Code").performTextClearance()
        rule.onNodeWithText("Code").performTextInput("GIFT-1")
        rule.onNodeWithText("Apply code").performClick()
        waitForText("Success")
        rule.onNodeWithText("OK").performClick()

        waitForText("Current Plan: Gift Year")
        // After a success the redeem form is expected to close.
        rule.onNodeWithText("Apply code").assertDoesNotExist()
    }

    @Test
    fun redeemErrorTexts() {
        createAccount("owner@example.com")
        backend.addCode("ONCE", ApiServer.Plan("Gold", false, false))
        val redeem = RedeemViewModel()
        // showResult is nulled first so that waitFor sees this call's result, not the previous
        // one.
        fun result(email: String): String {
            redeem.showResult.value = null
            redeem.checkRedeem(email, "ONCE")
            waitFor { redeem.showResult.value == true }
            return redeem.resultText.value
        }

        assertEquals("This code is invalid. Please get in touch with support.", result("nobody@example.com"))
        assertEquals("The code has been applied successfully.", result("owner@example.com"))
        assertEquals("This code has already been used.", result("owner@example.com"))
    }
}
