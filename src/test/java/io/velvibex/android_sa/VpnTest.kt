/*
 * Drives the connect button through Robolectric shadows. These cover the IPsec feature flag, the
 * VPN consent activity and its result, the provisioned VpnManager profile, and the
 * ConnectivityManager callback the activity registered. Tests play the OS side: they set the
 * feature, answer the consent intent, and call the callback with a made-up network. Then they
 * check ConnectionState and the profile. A plan is activated through the backend before
 * connecting, since the expired plan from sign-up leads to pricing instead.
 */
package io.velvibex.android_sa

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnManager
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import stubs.ApiServer

// Tall enough to show the region rows under the connect button.
@Config(qualifiers = "h800dp")
class VpnTest : AppTest() {
    /**
     * The same Network object is passed to every callback call in a test.
     */
    private val network = ShadowNetwork.newInstance(1)

    /**
     * The service is looked up on each access, so it always belongs to the current activity.
     */
    private val vpnManager get() = rule.activity.getSystemService(Context.VPN_MANAGEMENT_SERVICE) as VpnManager

    /** The callback that MainActivity registered, through which the OS reports the network. */
    private val networkCallback
        get() = shadowOf(rule.activity.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single()

    /**
     * Builds capabilities that hold only the given transports, the form in which the callback
     * receives them.
     */
    private fun capabilities(vararg transports: Int) = ShadowNetworkCapabilities.newInstance().also { capabilities ->
        transports.forEach { shadowOf(capabilities).addTransportType(it) }
    }

    /** Waits first for the plan reply that the sign-up asked for, so that it lands before Gold. */
    private fun activatePlan(email: String) {
        waitFor { model.userCurrentPlan.value == "Your Plan Has Expired" }
        backend.setPlan(email, ApiServer.Plan("Gold", false, false))
        // Called directly, so the backend's new plan reaches the model without going through the
        // UI.
        model.getUserCurrentPlan()
        waitFor { model.userCurrentPlan.value == "Current Plan: Gold" }
    }

    /**
     * The connect button is found by its content description, which carries the current status
     * text.
     */
    private fun tapConnect(status: String) = rule.onNodeWithContentDescription(status).performClick()

    @Test
    fun connectAndDisconnect() {
        signUp("vpn@example.com")
        activatePlan("vpn@example.com")
        // Without this feature the app refuses to connect, as
        // toggleStopsAtPlanFeatureConsentAndRegion shows.
        shadowOf(rule.activity.packageManager).setSystemFeature(PackageManager.FEATURE_IPSEC_TUNNELS, true)
        rule.onNodeWithText("Sydney (...)", useUnmergedTree = true).performClick()

        tapConnect("Not Connected")
        // The first connect starts the system consent activity, which the test then answers.
        val consent = shadowOf(rule.activity).nextStartedActivityForResult
        assertNotNull(consent)
        // With a null prepare result, VpnService.prepare reports consent as given. After RESULT_OK
        // the app then goes on to start the VPN.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(rule.activity).receiveResult(consent.intent, Activity.RESULT_OK, null)

        // A session id appears once the profile is started. The status stays Connecting until the
        // callback reports a VPN transport.
        waitFor { vpnManager.provisionedVpnProfileState?.sessionId != null }
        rule.onNodeWithText("Connecting...").assertExists()
        networkCallback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_VPN))
        waitForText("Connected to Australia")

        // Tapping while connected removes the profile at once. The status reaches Not Connected
        // only when onLost arrives.
        tapConnect("Connected to Australia")
        rule.onNodeWithText("Disconnecting...").assertExists()
        assertNull(vpnManager.provisionedVpnProfileState)
        networkCallback.onLost(network)
        waitForText("Not Connected")
    }

    @Test
    fun toggleStopsAtPlanFeatureConsentAndRegion() {
        signUp("toggle@example.com")
        // The plan is still expired, so this tap is expected to open pricing instead of asking for
        // consent.
        tapConnect("Not Connected")
        waitForText("1 Month Plan")

        // Goes back to the main screen by setting viewState directly.
        model.viewState.value = ViewState.MAIN
        activatePlan("toggle@example.com")
        tapConnect("Not Connected")
        // The feature flag is not set yet, so the device check stops the tap before any consent.
        waitForText("IPsec Protocol is not supported on this device.")
        rule.onNodeWithText("OK").performClick()

        shadowOf(rule.activity.packageManager).setSystemFeature(PackageManager.FEATURE_IPSEC_TUNNELS, true)
        tapConnect("Not Connected")
        val consent = shadowOf(rule.activity).nextStartedActivityForResult
        // Cancelling the consent is expected to give the permission message and no connection.
        shadowOf(rule.activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        waitForText("VPN permission is required to start the VPN connection. Please grant the permission and try again.")
        rule.onNodeWithText("OK").performClick()

        // Consent now counts as given, but no region was chosen in this test, so the region check
        // stops the tap. The state stays DISCONNECTED with no profile. The order is: plan, then
        // feature, then consent, then region.
        ShadowVpnService.setPrepareResult(null)
        tapConnect("Not Connected")
        waitForText("Please select a VPN region first.")
        assertEquals(ConnectionState.DISCONNECTED, model.connectionState.value)
        assertNull(vpnManager.provisionedVpnProfileState)
    }

    /** Credentials belong to one user and one region, and a failed fetch ends the connecting. */
    @Test
    fun credentialsAreFetchedAgainForAnotherUserOrRegion() {
        shadowOf(rule.activity.packageManager).setSystemFeature(PackageManager.FEATURE_IPSEC_TUNNELS, true)
        // Set once for the whole test, so neither user is asked for consent.
        ShadowVpnService.setPrepareResult(null)
        fun connect(email: String) {
            activatePlan(email)
            rule.onNodeWithText("Sydney (...)", useUnmergedTree = true).performClick()
            tapConnect("Not Connected")
            waitFor { vpnManager.provisionedVpnProfileState?.sessionId != null }
        }
        signUp("first@example.com")
        connect("first@example.com")
        // radiusLogin is the credential fetched for this user and region. The backend gives each
        // account its own.
        val first = model.radiusLogin.value
        // Tapping while Connecting is expected to end the attempt and return the button to Not
        // Connected.
        tapConnect("Connecting...")

        clickMyPlan()
        rule.onNodeWithText("Logout").performClick()
        signUp("second@example.com")
        connect("second@example.com")
        // The second user must get a freshly fetched login, not the first user's.
        assertNotEquals(first, model.radiusLogin.value)
        tapConnect("Connecting...")

        // With the session ended and a different region chosen, the credential fetch gets E0113.
        // The attempt must end, the token be cleared, and no profile remain.
        backend.endSession(Preferences.token!!)
        rule.onNodeWithText("Toronto (...)", useUnmergedTree = true).performClick()
        tapConnect("Not Connected")
        waitFor { Preferences.token == null }
        assertEquals(ConnectionState.DISCONNECTED, model.connectionState.value)
        assertNull(vpnManager.provisionedVpnProfileState)
    }

    @Test
    fun networkCallbackMovesOnlyTheStatesItOwns() {
        signUp("status@example.com")
        // The callback is checked on its own by setting connectionState directly, with no VPN
        // started.
        val status = { model.connectionState.value }

        model.connectionState.value = ConnectionState.CONNECTING
        // In CONNECTING, a loss or a network without VPN leaves the state unchanged.
        networkCallback.onLost(network)
        networkCallback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI))
        assertEquals(ConnectionState.CONNECTING, status())

        // Only a VPN transport moves CONNECTING to CONNECTED, and a later Wi-Fi report leaves it
        // there.
        networkCallback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_VPN))
        networkCallback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI))
        assertEquals(ConnectionState.CONNECTED, status())

        model.connectionState.value = ConnectionState.DISCONNECTING
        // In DISCONNECTING, onLost moves the state to DISCONNECTED.
        networkCallback.onLost(network)
        assertEquals(ConnectionState.DISCONNECTED, status())
    }
}
