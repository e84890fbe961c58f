/*
 * Shows the Compose UI and mirrors the system's VPN state into the view model's connection state.
 * onCreate initializes preferences, registers a default-network callback and sets MainScreen. The
 * VPN consent intent runs through a launcher whose result goes to the view model.
 */
package io.velvibex.android_sa

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels

class MainActivity : ComponentActivity() {
    private val mainViewModel: MainViewModel by viewModels()
    private lateinit var connectivityManager: ConnectivityManager

    /**
     * Registered as a field initializer, before the activity starts, as the result API requires.
     * The result code and this activity go to handleVpnPermissionResult.
     */
    private val vpnPermissionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        mainViewModel.handleVpnPermissionResult(result.resultCode, this)
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            // Any capability change on a default network with VPN transport marks CONNECTED.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                mainViewModel.connectionState.value = ConnectionState.CONNECTED
            }
        }

        override fun onLost(network: Network) {
            // Loss in any other state, such as while connecting, leaves the state as it is.
            if (mainViewModel.connectionState.value == ConnectionState.DISCONNECTING || mainViewModel.connectionState.value == ConnectionState.CONNECTED) {
                mainViewModel.connectionState.value = ConnectionState.DISCONNECTED
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Preferences.initialize(this)
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        setContent { MainScreen(mainViewModel) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so the callback stops writing to the view model
        // after destruction.
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    /**
     * The consent outcome arrives later through vpnPermissionLauncher's callback.
     */
    fun startVpnPermissionRequest(intent: Intent) {
        vpnPermissionLauncher.launch(intent)
    }
}
