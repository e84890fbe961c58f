/*
 * Holds login, signup, region-list and VPN-connection state as Compose state that the UI observes.
 * Login or signup stores a token in Preferences and then calls checkLoginState, which takes the
 * loaded region list, promotes one entry as the optimal region and switches to the main view.
 * startVPN works as a toggle. It first needs the system VPN permission, which MainActivity
 * requests and reports back through handleVpnPermissionResult. It then fetches RADIUS credentials
 * once and provisions an IKEv2 profile through VpnManager. The initial connection state comes from
 * whether the active network carries a VPN transport when the ViewModel is created.
 */
package io.velvibex.android_sa

import android.app.Activity.RESULT_OK
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Ikev2VpnProfile
import android.net.NetworkCapabilities
import android.net.VpnManager
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Patterns
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel

class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every server call in this class goes through this instance and reports back through a
     * callback.
     */
    private val api = Api()

    /**
     * startVPN reads this to decide whether to connect or disconnect; in this class only
     * checkCurrentVpnStatus sets it to CONNECTED.
     */
    var connectionState =  mutableStateOf(ConnectionState.DISCONNECTED)
    var viewState = mutableStateOf(ViewState.LOGIN)
    var countries  = mutableStateOf(emptyList<VPNRegion>())
    var errorMessage = mutableStateOf<String?>(null)
    var showRedeemView = mutableStateOf<Boolean?>(null)
    /**
     * Holds display text built by getUserCurrentPlan, not a raw plan identifier.
     */
    var userCurrentPlan = mutableStateOf<String?>(null)
    /**
     * Cached RADIUS credentials used by setupAndStartVpnConnection; logout clears both, so the
     * next connect fetches them again.
     */
    var radiusLogin = mutableStateOf<String?>(null)
    var radiusPassword = mutableStateOf<String?>(null)


    /**
     * Runs once per ViewModel instance, so a VPN that was already up before the screen opened
     * shows as CONNECTED.
     */
    init {
        checkCurrentVpnStatus()
    }

    /**
     * Only the presence of a stored token is checked here. The plan request starts alongside
     * region loading and does not wait for it.
     */
    fun checkLoginState() {
        if (Preferences.token != null) {
            // Nearest regions are preferred, and the full list is used if none is nearest. Each
            // region scores distance plus loadPercentage, and a null distance scores
            // Long.MAX_VALUE. For example, distance 120 with load 30 scores 150 and beats distance
            // 100 with load 70, which scores 170.
            loadRegion { originalVpnRegions ->
                val optimalRegion: VPNRegion? =
                    originalVpnRegions.filter { it.isNearest }
                        .ifEmpty { originalVpnRegions }
                        .minByOrNull { it.distance?.plus(it.loadPercentage) ?: Long.MAX_VALUE }
                Log.d("Region", optimalRegion.toString())
                val vpnRegions : MutableList<VPNRegion>
                if (optimalRegion != null) {
                    // The copy keeps the same id, so the original is removed by id before the
                    // relabelled copy goes to index 0; this stops the region appearing twice.
                    val updatedOptimalRegion = optimalRegion.copy(
                        countryName = "Optimal region\n${optimalRegion.countryName}"
                    )
                    vpnRegions = originalVpnRegions.filter { it.id != optimalRegion.id }.toMutableList()
                    vpnRegions.add(0, updatedOptimalRegion)
                    countries.value = vpnRegions
                    Preferences.getVPNRegion()
                    Log.d("ParsedVPNRegions", "Parsed VPN regions: $vpnRegions")
                } else {
                    countries.value = originalVpnRegions
                    Preferences.getVPNRegion()
                    Log.d("ParsedVPNRegions", "Parsed VPN regions: $originalVpnRegions")
                }
                viewState.value = ViewState.MAIN
            }
            getUserCurrentPlan()
        } else {
            viewState.value = ViewState.LOGIN
        }
    }

    /**
     * An active status checks is_unlimited first, then is_trial, then falls back to the plan name.
     * Any other status, a missing status or a null response shows the expired text.
     */
    fun getUserCurrentPlan() {
        api.userCurrentPlan { error, jsonResponse ->
            if (jsonResponse != null && jsonResponse.has("status")) {
                val status = jsonResponse.getString("status")
                if (status == "active") {
                    if (jsonResponse.getBoolean("is_unlimited")) {
                        userCurrentPlan.value = "Current Plan: Lifetime"
                    } else if (jsonResponse.getBoolean("is_trial")) {
                        userCurrentPlan.value = "Current Plan: Trial"
                    } else {
                        val name = jsonResponse.getString("name")
                        userCurrentPlan.value = "Current Plan: $name"
                    }
                } else {
                    userCurrentPlan.value = "Your Plan Has Expired"
                }
            } else {
                userCurrentPlan.value = "Your Plan Has Expired"
            }
        }
    }

    fun loginWithEmail(email: String, password: String) {
        // A body with an "errors" key wins whether or not error is set, so server validation
        // messages reach the user. Without that key, a failed request shows only the status code.
        api.loginWithEmail(email, password) { error, jsonResponse, statusCode ->
            if (error != null) {
                if (jsonResponse != null && jsonResponse.has("errors")) {
                    val serverErrorMessage = jsonResponse.getString("message")
                    Log.e("Login", "Server error: $serverErrorMessage")
                    errorMessage.value = serverErrorMessage
                } else {
                    Log.e("Login", "Error: ${error.message}", error)
                    errorMessage.value = "Error: ${statusCode}"
                }
            } else {
                if (jsonResponse != null && jsonResponse.has("errors")) {
                    val serverErrorMessage = jsonResponse.getString("message")
                    Log.e("Login", "Server error: $serverErrorMessage")
                    errorMessage.value = serverErrorMessage
                } else {
                    // If the body or its token is missing, logout runs, which clears the token and
                    // email just stored.
                    val token = jsonResponse?.getString("access_token")
                    Preferences.token = token
                    Preferences.email = email
                    if (token != null) {
                        // checkLoginState sets MAIN only after regions arrive, so this line shows
                        // the main view straight away, before the list is filled.
                        checkLoginState()
                        viewState.value = ViewState.MAIN
                    } else {
                        Log.e("Login", "Missing access token in response")
                        logout()
                    }
                }
            }
        }
    }

    /**
     * onComplete runs exactly once on every path: after the local checks return early, or at the
     * end of the server callback. For example, the password "abc12" has 5 characters and fails the
     * length check before any request is sent.
     */
    fun signup(email: String, password: String, repeatPassword: String, onComplete: () -> Unit) {
        if (!isValidEmailAddr(email)) {
            errorMessage.value = "Please enter a valid email"
            onComplete()
            return
        } else if (password.length < 6) {
            errorMessage.value = "Password should be at least 6 characters long"
            onComplete()
            return
        } else if (repeatPassword != password) {
            errorMessage.value = "Passwords do not match"
            onComplete()
            return
        }

        // Unlike login, any body without "errors" counts as success. When both the body and the
        // error are null, only onComplete runs and no message is set.
        api.signup(email, password) { error, jsonResponse, statusCode ->
            if (jsonResponse != null) {
                if (jsonResponse.has("errors")) {
                    val serverErrorMessage = jsonResponse.optString("message", "Unknown Error")
                    errorMessage.value = serverErrorMessage
                } else {
                    Preferences.token = jsonResponse.optString("access_token", "")
                    Preferences.email = email
                    checkLoginState()
                    viewState.value = ViewState.MAIN
                }
            } else {
                if (error != null) {
                    errorMessage.value = "Signup failed: ${error.message}"
                }
            }
            onComplete()
        }
    }

    private fun isValidEmailAddr(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Leaves any running VPN session untouched and only clears the account and cached credentials.
     */
    fun logout() {
        Preferences.token = null
        Preferences.email = null
        radiusLogin.value = null
        radiusPassword.value = null
        viewState.value = ViewState.LOGIN
    }

    private fun isIpSecTunnelsSupported(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_IPSEC_TUNNELS)
    }

    /**
     * prepare returns an intent while the user has not granted VPN consent; the context must then
     * be MainActivity for the request to start. Once permission is granted, the toggle runs:
     * CONNECTED goes to DISCONNECTING, CONNECTING cancels straight to DISCONNECTED, and any other
     * state starts connecting.
     */
    fun startVPN(context: Context) {
        if (!isIpSecTunnelsSupported(context)) {
            errorMessage.value = "IPsec Protocol is not supported on this device."
            return
        }

        val intent = VpnService.prepare(context)
        if (intent != null) {
            (context as MainActivity).startVpnPermissionRequest(intent)
        } else {
            if (connectionState.value == ConnectionState.CONNECTED  ) {
                connectionState.value = ConnectionState.DISCONNECTING
                disconnectVpn(context)
            } else if (connectionState.value == ConnectionState.CONNECTING ) {
                connectionState.value = ConnectionState.DISCONNECTED
                disconnectVpn(context)
            } else {
                connectionState.value = ConnectionState.CONNECTING
                setupAndStartVpnConnection(context)
            }
        }
    }

    /**
     * Stops the session before deleting the provisioned profile, so the next connect provisions a
     * fresh one. If the service is missing, nothing happens, and exceptions are logged rather than
     * rethrown.
     */
    fun disconnectVpn(context: Context) {
        try {
            val vpnManager = context.getSystemService(Context.VPN_MANAGEMENT_SERVICE) as? VpnManager
            vpnManager?.let {
                it.stopProvisionedVpnProfile()
                vpnManager.deleteProvisionedVpnProfile()
                Log.d("vpn","disconnected")
            }
        } catch (e: Exception) {
            Log.e("disconnectVpn", "Error disconnecting VPN: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * On RESULT_OK, startVPN is called again; prepare then returns null and the toggle logic runs.
     */
    fun handleVpnPermissionResult(resultCode: Int, context: Context) {
        if (resultCode == RESULT_OK) {
            startVPN(context)
        } else {
            errorMessage.value = "VPN permission is required to start the VPN connection. Please grant the permission and try again."
        }
    }

    /**
     * Runs in two passes. The first fetches credentials and calls this method again from the
     * callback, and the second builds and starts the profile. Every failure resets connectionState
     * to DISCONNECTED.
     */
    private fun setupAndStartVpnConnection(context: Context) {
        try {
            if (Preferences.getVPNRegion() == null) {
                errorMessage.value = "Please select a VPN region first."
                connectionState.value =  ConnectionState.DISCONNECTED
                return
            }
            val vpnRegion = Preferences.getVPNRegion() ?: return

            // RADIUS credentials are fetched once and kept in state until logout or another region
            // is picked; the recursive call then passes this check and builds the profile.
            if (radiusLogin.value == null || radiusPassword.value == null) {
                // Fetch the RADIUS credentials for the region, then retry
                api.ipSecConfiguration(Preferences.getVPNRegion()?.id.toString()) { error, jsonResponse ->
                    if (error != null) {
                        Log.e("IPSecConfiguration", "Error: ${error.message}")
                        connectionState.value = ConnectionState.DISCONNECTED
                    } else if (jsonResponse != null) {

                        // optString gives an empty string for a missing key, and ifEmpty maps that
                        // to null, so an absent value and a blank value fail the same check.
                        radiusLogin.value = jsonResponse.optString("radius_login").ifEmpty { null }
                        radiusPassword.value = jsonResponse.optString("radius_password").ifEmpty { null }
                        if (radiusLogin.value != null && radiusPassword.value != null) {
                            setupAndStartVpnConnection(context)
                        } else {
                            Log.e("IPSecConfiguration", "Invalid IPSec configuration received")
                            connectionState.value = ConnectionState.DISCONNECTED

                        }
                    } else {
                        Log.e("IPSecConfiguration", "Failed to retrieve IPSec configuration")
                        connectionState.value = ConnectionState.DISCONNECTED
                    }
                }
                return
            }

            if (radiusLogin.value == null || radiusPassword.value == null) return

            // The region's serverDomain is the server address and the RADIUS login is the
            // identity; the MTU is capped at 1300.
            val builder = Ikev2VpnProfile.Builder(vpnRegion.serverDomain, radiusLogin.value!!).apply {
                setAuthUsernamePassword(radiusLogin.value!!, radiusPassword.value!!, null)
                setMaxMtu(1300)
            }

            val profile = builder.build()
            val vpnManager = context.getSystemService(Context.VPN_MANAGEMENT_SERVICE) as? VpnManager

            vpnManager?.let {
                it.provisionVpnProfile(profile)
                // S_V2 is API 32, so API 33 and above use the session call, and older releases use
                // startProvisionedVpnProfile.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                    vpnManager.startProvisionedVpnProfileSession()
                } else {
                    vpnManager.startProvisionedVpnProfile()
                }
                Log.d("vpn","connection started")
            }
        } catch (e: UnsupportedOperationException) {
            Log.e("MainViewModel", "IPsec tunnels are not supported on this device.", e)
            errorMessage.value = "IPsec tunnels are not supported on this device."
            connectionState.value = ConnectionState.DISCONNECTED
        } catch (e: Exception) {
            Log.e("MainViewModel", "Failed to provision VPN profile", e)
            errorMessage.value = "Failed to provision VPN profile"
            connectionState.value = ConnectionState.DISCONNECTED
        }
    }

    /**
     * Reads only the current default network and does not listen for later changes.
     */
    private fun checkCurrentVpnStatus() {
        val connectivityManager = getApplication<Application>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

        // Any VPN transport on the active network counts, whichever app created it.
        val isConnected = networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        // Posting to the main looper makes the state write happen on the main thread, after
        // construction finishes.
        Handler(Looper.getMainLooper()).post {
            connectionState.value = if (isConnected) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
        }
    }
}
