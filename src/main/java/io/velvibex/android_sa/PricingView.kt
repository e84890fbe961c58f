/*
 * Shows a plan-selection screen that lists three fixed subscription plans as cards, each with a
 * button that opens a checkout link for the stored email in an external viewer. PricingView builds
 * the plan list once, using createPurchaseURL for each link, and renders every plan through
 * PlanRow. PlanRow's button hands that link to openUrlInBrowser. The close button and the expiry
 * banner read and write state held in MainViewModel.
 */
package io.velvibex.android_sa

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun PricingView(
    model: MainViewModel = viewModel(),
) {

    // Without a stored email no link can be built, so the composable returns early and draws
    // nothing.
    val email = Preferences.email ?: return

    // remember with no keys builds the list once for this composition, so a later change to the
    // email does not rebuild the links.
    val plans = remember {
        listOf(
            Plan(
                name = "1 Month Plan",
                duration = "1 month",
                price = "$4.99",
                purchaseURL = createPurchaseURL("1m", email),
                benefits =  listOf(
                    "5 devices",
                    "Unlimited access to all VPN servers",
                    "24/7 Technical support",
                    "Premium support"
                )
            ),
            Plan(
                name = "1 Year Plan",
                duration = "1 year",
                price = "$49.99",
                purchaseURL = createPurchaseURL("1y", email),
                benefits =  listOf(
                    "5 devices",
                    "Unlimited access to all VPN servers",
                    "24/7 Technical support",
                    "Premium support"
                )
            ),
            Plan(
                name = "Lifetime Plan",
                duration = "Forever",
                price = "$249.99",
                purchaseURL = createPurchaseURL("lifetime", email),
                benefits =  listOf(
                    "5 devices",
                    "Unlimited access to all VPN servers",
                    "24/7 Technical support",
                    "Premium support"
                )
            )
        )
    }

    Column(
        modifier = Modifier
            .padding(16.dp)
            .fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Closing does not navigate directly; it only sets the shared view state back to MAIN.
        IconButton(
            onClick = { model.viewState.value = ViewState.MAIN },
            modifier = Modifier.align(Alignment.End),
        ) {
            Icon(Icons.Default.Close, contentDescription = null)
        }
        // The banner appears when no current plan is known or when the plan value is exactly that
        // text; any other string hides it.
        model.userCurrentPlan.value.let { plan ->
            if (plan == null || plan == "Your Plan Has Expired") {
                Text(
                    text = "\uD83D\uDEA8 Attention! Your plan has expired. To continue using our services, please renew or upgrade now.",
                    color = Color.Red,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Items are addressed by index into the remembered list, so the row count always
            // matches the list size.
            items(plans.size) { index ->
                PlanRow(
                    plan = plans[index],
                    isRecommended = false,
                )
            }
        }
    }
}

@Composable
fun PlanRow(plan: Plan, isRecommended: Boolean) {
    val cardShape = MaterialTheme.shapes.medium
    val context = LocalContext.current
    // The border is applied before the padding, so the blue outline sits 8dp outside the card's
    // own surface.
    Card(
        modifier = Modifier
            .border(
                border = BorderStroke(2.dp, Color.Blue),
                shape = cardShape
            )
            .padding(8.dp),
        shape = cardShape,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            Text(text = plan.name, fontWeight = FontWeight.Bold)
            Text(text = plan.duration)
            Text(text = plan.price, fontWeight = FontWeight.Bold)
            plan.benefits.forEach { benefit ->
                Text(text = "\u2022 $benefit", style = MaterialTheme.typography.bodyMedium)
            }
            // The promo line depends on an exact name match, so renaming that plan removes the
            // promo.
            if (plan.name == "1 Year Plan") {
                Text(
                    text = "\uD83C\uDF89 7-day Free Trial Promo! \uD83C\uDF89",
                    color = Color.Red,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }

            Button(
                onClick = {
                    // Open the purchase URL in the browser
                    openUrlInBrowser(context, plan.purchaseURL)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 8.dp)
            ) {
                Text(stringResource(R.string.get_this_plan))
            }
        }
    }
}

/**
 * ACTION_VIEW lets the system pick an app for the URI; if no app can handle it, startActivity
 * throws ActivityNotFoundException, which this function does not catch.
 */
fun openUrlInBrowser(context: Context, url: String){
    Intent(Intent.ACTION_VIEW, Uri.parse(url)).also {
        context.startActivity(it)
    }
}

/**
 * Only the email is percent-encoded; the plan code goes into the query unchanged.
 */
fun createPurchaseURL(plan: String, email: String): String {
    // Construct URL
    val base = "https://vpn-shop.example/checkout?plan=$plan&email=${Uri.encode(email)}"
    return "$base&trial=1"
}
