/*
 * Builds the main screen body as a top-aligned column: a tappable connect button image, a status
 * line, a search field and a country list. The image and the status text both come from
 * viewModel.connectionState, so they change together whenever that state changes. A tap on the
 * image either calls startVPN or switches viewState to PRICING, depending on userCurrentPlan. The
 * search query lives only in this composable and is handed to CountryList. Picking a country
 * writes to Preferences and clears the radius credentials held in the view model.
 */
package io.velvibex.android_sa

import android.content.Context
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun MainViewBodyContent(contentPadding: PaddingValues, viewModel: MainViewModel, context: Context) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Maps each connection state to the label used by both the status text and the image's
        // content description; the CONNECTED label reads the saved region at composition time and
        // becomes "Connected to " when no region is saved.
        fun getConnectionStatusText(connectionState: ConnectionState): String {
            return when (connectionState) {
                ConnectionState.DISCONNECTED -> "Not Connected"
                ConnectionState.CONNECTING -> "Connecting..."
                ConnectionState.CONNECTED -> "Connected to ${Preferences.getVPNRegion()?.countryName ?: ""}"
                ConnectionState.DISCONNECTING -> "Disconnecting..."
            }
        }

        val statusText = getConnectionStatusText(viewModel.connectionState.value)

        // Only CONNECTED gets the connected artwork; CONNECTING, DISCONNECTING and DISCONNECTED
        // all show the not-connected button.
        val selectedResourceId = when (viewModel.connectionState.value) {
            ConnectionState.CONNECTED -> R.drawable.connected_button
            else -> R.drawable.not_connected_button
        }

        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // A plan counts as active when it is non-null and not exactly the text "Your Plan Has
            // Expired"; the connection state is not checked, so what a tap does while already
            // connected is left to startVPN.
            Image(
                painter = painterResource(id = selectedResourceId),
                contentDescription = statusText,
                modifier = Modifier
                    .padding(top = 48.dp)
                    .size(192.dp)
                    .clickable(onClick = {
                        // Without an active plan the user is sent to the pricing screen
                        if (viewModel.userCurrentPlan.value != null && viewModel.userCurrentPlan.value != "Your Plan Has Expired")
                            viewModel.startVPN(context)
                        else {
                            viewModel.viewState.value = ViewState.PRICING
                        }
                    })
            )
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = statusText,
                modifier = Modifier.padding(top = 16.dp, bottom = 16.dp),
                style = TextStyle(
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold
                )
            )
        }

        // The query starts empty and survives recompositions, but it resets whenever this
        // composable leaves and re-enters composition.
        var searchQuery by remember { mutableStateOf("") }

        // SearchBar does not keep its own text: each edit comes back through onQueryChange,
        // updates searchQuery, and recomposes both SearchBar and CountryList with the new value.
        SearchBar(
            query = searchQuery,
            onQueryChange = { newQuery -> searchQuery = newQuery }
        )
        // Picking a country stores it in Preferences and drops the credentials fetched for the
        // last one; nothing here restarts a running connection.
        CountryList(
            countries = viewModel.countries,
            searchQuery = searchQuery,
            onCountrySelected = { clickedCountry ->
                Preferences.setVPNRegion(clickedCountry)
                viewModel.radiusLogin.value = null
                viewModel.radiusPassword.value = null
                Log.d("SelectedVPNRegion", "ID: ${clickedCountry.id}")
            }
        )
    }
}
