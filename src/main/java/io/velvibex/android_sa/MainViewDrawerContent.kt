/*
 * Builds the navigation drawer body: an account header, shown only when a stored email exists,
 * then a divider and three entries. Each entry acts only by writing MainViewModel state or by
 * calling its methods.
 */
package io.velvibex.android_sa

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun MainViewDrawerContent(viewModel: MainViewModel, context: Context) {
        // A null email hides the whole header, including the plan name, even when a plan is set.
        val email = Preferences.email
        if (email != null) {

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
            ) {
                Icon(imageVector = Icons.Filled.AccountCircle, contentDescription = null)
                Text(text = email, modifier = Modifier.padding(start = 2.dp), style = MaterialTheme.typography.titleMedium)

            }
            // A null plan leaves only the email row under the header.
            val planName = viewModel.userCurrentPlan.value
            if (planName != null) {
                Text(text = planName, modifier = Modifier.padding(start = 16.dp), style = MaterialTheme.typography.titleMedium)
            }
        }
        HorizontalDivider()
        // selected is always false, so no entry is ever marked active; Pricing changes the main
        // view by setting viewState to PRICING.
        NavigationDrawerItem(
            label = { Text("Pricing") },
            selected = false,
            onClick = { viewModel.viewState.value = ViewState.PRICING },
        )
        // This entry only raises the showRedeemView flag and leaves viewState unchanged.
        NavigationDrawerItem(
            label = { Text("Redeem a Code") },
            selected = false,
            onClick = {
                viewModel.showRedeemView.value = true
            }
        )
        // Disconnect runs before logout, in that order, using the context passed into this
        // composable.
        NavigationDrawerItem(
            label = { Text("Logout") },
            selected = false,
            onClick = {
                viewModel.disconnectVpn(context)
                viewModel.logout()
            },
        )
}
