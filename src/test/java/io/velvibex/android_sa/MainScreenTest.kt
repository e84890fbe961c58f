/*
 * Checks the main screen after sign-up: the region list and its optimal entry, the plan text in
 * the UI and on MainViewModel, the My Plan drawer, the pricing checkout, and an Api call that gets
 * a non-JSON page. Most tests sign up through the UI, then read or set state on the same
 * MainViewModel the activity uses. The backend's setPlan changes what the next plan request
 * returns. Plan tests first wait for the expired text from sign-up's own request, so that reply
 * cannot arrive after, and overwrite, the plan they set.
 */
package io.velvibex.android_sa

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.ApiServer

// Tall enough to show the rows under the connect button. (A size set here freezes dialogs that
// hold a text field.)
@Config(qualifiers = "h800dp")
class MainScreenTest : AppTest() {
    @Test
    fun optimalRegionFirstSearchNarrowsAndTapStores() {
        signUp("regions@example.com")
        // The optimal entry is one node whose text has a line break between the label and the
        // country.
        waitForText("Optimal region\nNetherlands")

        // The query is typed in lower case, so the filter is expected to ignore case.
        rule.onNodeWithText("Search regions...").performTextInput("osaka")
        rule.onNodeWithText("Tokyo (...)", useUnmergedTree = true).assertDoesNotExist()
        // Tapping a row stores it. The stored region must then have id 9, Osaka's id in the
        // regions the backend serves.
        rule.onNodeWithText("Osaka (...)", useUnmergedTree = true).performClick()

        assertEquals(9, Preferences.getVPNRegion()?.id)
    }

    /**
     * stubs/regions.json: London is closest but not nearest, Frankfurt the nearest by distance,
     * Paris the least loaded and Warsaw has no distance; Amsterdam has the least distance plus
     * load among the nearest.
     */
    @Test
    fun optimalRegionIsTheNearestWithLeastDistancePlusLoadAndIsListedOnce() {
        signUp("optimal@example.com")
        waitFor { model.countries.value.isNotEmpty() }

        val countries = model.countries.value
        // Exactly one entry, id 4, is relabelled as optimal, and it comes first. The list holds 12
        // entries, and id 4 appears in only one of them, so the optimal entry is not a second row
        // with the same id.
        assertEquals(listOf(4), countries.filter { it.countryName.startsWith("Optimal") }.map { it.id })
        assertEquals(4, countries.first().id)
        assertEquals(12, countries.size)
        assertEquals(1, countries.count { it.id == 4 })
    }

    @Test
    fun myPlanRefreshesPlanAndOpensDrawer() {
        signUp("plan@example.com")
        // The sign-up's own plan reply must land first. Otherwise it could replace the Family plan
        // read below.
        waitFor { model.userCurrentPlan.value == "Your Plan Has Expired" }
        // This changes only the backend. The app sees Family on its next plan request, which
        // clickMyPlan is expected to trigger.
        backend.setPlan("plan@example.com", ApiServer.Plan("Family", false, false))

        clickMyPlan()

        waitForText("Current Plan: Family")
        rule.onNodeWithText("plan@example.com").assertIsDisplayed()
    }

    @Test
    fun planTexts() {
        signUp("texts@example.com")
        waitFor { model.userCurrentPlan.value == "Your Plan Has Expired" }
        // Each call sets the backend plan, then nulls the model value so the wait can tell the new
        // reply from the old one, then asks again.
        fun shown(plan: ApiServer.Plan?): String? {
            backend.setPlan("texts@example.com", plan)
            model.userCurrentPlan.value = null
            model.getUserCurrentPlan()
            waitFor { model.userCurrentPlan.value != null }
            return model.userCurrentPlan.value
        }

        // The expected mapping: unlimited gives Lifetime even when trial is also true, as with
        // Forever. Trial alone gives Trial. Otherwise the plan's name is shown, as with Gold. No
        // plan gives the expired text.
        assertEquals("Current Plan: Lifetime", shown(ApiServer.Plan("Forever", true, true)))
        assertEquals("Current Plan: Trial", shown(ApiServer.Plan("Week", false, true)))
        assertEquals("Current Plan: Gold", shown(ApiServer.Plan("Gold", false, false)))
        assertEquals("Your Plan Has Expired", shown(null))
    }

    /** The stub's server answers outside /api/ with an HTML error page. */
    @Test
    fun planAnsweredByAnHtmlPageIsAnError() {
        // The test relies on Api reading api.url when it is built. The finally block restores the
        // property so later tests in the class reach /api/ again.
        System.setProperty("api.url", backend.url().removeSuffix("api/"))
        val api = try { Api() } finally { System.setProperty("api.url", backend.url()) }
        var error: Exception? = null
        api.userCurrentPlan { e, _ -> error = e }

        waitFor { error != null }
        // The message is expected to be 404's standard reason phrase, not text from a JSON body.
        assertEquals("Not Found", error!!.message)
    }

    @Test
    fun pricingOpensCheckoutAndCloses() {
        // The plus sign checks URL encoding: in the checkout link it must arrive as %2B and the @
        // as %40.
        signUp("pricing+1@example.com")
        clickMyPlan()
        rule.onNodeWithText("Pricing").performClick()

        rule.onNodeWithText("Attention! Your plan has expired.", substring = true).assertExists()
        // Scrolling to Lifetime Plan and then back to 1 Month Plan checks both rows exist. The
        // first "Get this plan" is then expected to be the 1-month one, as plan=1m in the link
        // shows.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Lifetime Plan"))
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("1 Month Plan"))
        rule.onAllNodesWithText("Get this plan")[0].performClick()
        // Robolectric records the started intent instead of opening it. This lets the test read
        // the action and the full link.
        val checkout = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, checkout.action)
        assertEquals("https://vpn-shop.example/checkout?plan=1m&email=pricing%2B1%40example.com&trial=1", checkout.dataString)

        // The first clickable node is expected to close the pricing screen and return to where My
        // Plan shows.
        rule.onAllNodes(hasClickAction())[0].performClick()
        waitForText("My Plan")
    }
}
