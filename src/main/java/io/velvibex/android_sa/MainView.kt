/*
 * Builds the main Compose screen, a modal navigation drawer around a scaffold whose drawer,
 * floating button and body all share one MainViewModel. The error and redeem dialogs are driven by
 * nullable state in that model and are dismissed by setting that state back to null. SearchBar and
 * CountryList let the user filter VPN regions by country or city, pick one, and see it marked.
 * Flag icons are looked up by country code, with the app logo as the fallback.
 */
package io.velvibex.android_sa

import android.content.Context
import android.content.res.Resources
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The default viewModel() keeps the same model instance across recompositions, and that instance
 * is handed to every child composable below.
 */
@Composable
fun MainView(
    model: MainViewModel = viewModel()
) {
    val context = LocalContext.current
    // The drawer starts closed. Its state and a scope tied to this composition both go to the
    // floating button content, because opening a Material3 drawer is a suspending call.
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val coroutineScope = rememberCoroutineScope()

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = { ModalDrawerSheet { MainViewDrawerContent(model, context) } }
    ) {
        Scaffold(
            floatingActionButton = {
                MainViewFabContent(
                    coroutineScope,
                    drawerState,
                    model
                )
            },
            content = { paddingValues -> MainViewBodyContent(paddingValues, model, context) }
        )
    }
// Появление диалога с ошибкой
    val onErrorMessageDismiss = remember(model) { {model.errorMessage.value = null}}
    // The dismiss lambda clears errorMessage to null. remember(model) rebuilds the lambda only
    // when the model instance changes.
    ErrorDialog(model, onErrorMessageDismiss)

//Redeem view
    if (model.showRedeemView.value == true) {
        // Only a value of true shows RedeemView. Dismissing sets the value to null rather than
        // false, and either one keeps the view hidden.
        val onRedeemDismiss = remember(model) { { model.showRedeemView.value = null } }
        RedeemView(){ onRedeemDismiss() }
    }
}


/**
 * SearchBar holds no state of its own: the caller owns the query and receives each edit through
 * onQueryChange.
 */
@Composable
fun SearchBar(
    query: String,
    onQueryChange: (String) -> Unit
) {
    BasicTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .background(Color.White),
        textStyle = TextStyle(
            color = Color.Black,
            fontSize = 18.sp
        ),
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier
                    .background(Color.Gray.copy(alpha = 0.1f)) // Фон заполнителя
                    .padding(16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The placeholder appears only while the query is empty. The real text field is
                // drawn after it in the same Row.
                if (query.isEmpty()) {
                    Text("Search regions...", color = Color.Gray) // Заполнитель
                }
                innerTextField()
            }
        }
    )
}

@Composable
fun CountryList(
    countries: MutableState<List<VPNRegion>>,
    searchQuery: String,
    onCountrySelected: (VPNRegion) -> Unit
) {

    // With no remember keys, this is seeded once from Preferences.getVPNRegion() on first
    // composition. After that only a tap in this list changes it, and null marks no row.
    val selectedCountry = remember { mutableStateOf<VPNRegion?>(Preferences.getVPNRegion()) }
    // Поиск регионов по стране или городу без учёта регистра
    val filteredCountries = countries.value.filter { country ->
        country.countryName.contains(searchQuery, ignoreCase = true) ||
                country.city.contains(searchQuery, ignoreCase = true)
    }

//Содержимое списка (список стран)

    val listContent: LazyListScope.() -> Unit = remember(filteredCountries, onCountrySelected){{
        // Filtering above treats an empty query as matching every region, since contains("") is
        // true. Because false sorts before true, names starting with "Optimal" come first and the
        // rest follow alphabetically by countryName. For example, [Spain, Optimal, Austria]
        // becomes [Optimal, Austria, Spain].
        val sortedCountries = filteredCountries.sortedWith(
            compareBy({ !it.countryName.startsWith("Optimal") }, { it.countryName }))
        items(sortedCountries.size) { index ->
            val country = sortedCountries[index]
            // The flash icon is chosen with ==, so VPNRegion's equals decides which row counts as
            // selected.
            val isSelected = selectedCountry.value == country

            ListItem(
                modifier = Modifier
                    .clickable {
                        // The caller is notified first, then the local selection is updated so the
                        // icon moves to the tapped row.
                        onCountrySelected(country)
                        selectedCountry.value = country
                    },
                headlineContent = {
                    Text(country.countryName)
                },
                supportingContent = {
                    val roundedPing = if (country.ping < 0.0) "..." else "${country.ping.roundToInt()}ms"
                    if (country.city.isEmpty()) Text(roundedPing) else Text("${country.city} ($roundedPing)")
                },
                trailingContent = {
                    if (isSelected) Icon(Icons.Default.FlashOn, "")
                    Image(
                        painterResource(R.drawable.logo),
                        null,
                        modifier = Modifier
                            .clip(CircleShape)
                            .size(48.dp),
                        contentScale = ContentScale.Crop
                    )
                },
                leadingContent = {
                    Icon(painterResource(getResourceIdForFlag(LocalContext.current, country.countryCode)), null)
                }
            )
        }
    }
    }

    LazyColumn (
        modifier = Modifier.fillMaxSize(),
        content = listContent
    )
}

@Composable
fun getResourceIdForFlag(context: Context, countryCode: String): Int {
    val resources: Resources = context.resources
    // Android resource names cannot hold hyphens or capitals, so a code like "pt-BR" is turned
    // into "pt_br" before the drawable lookup.
    val resourceName = countryCode.replace("-", "_").lowercase(Locale.ROOT)
    var resourceId = resources.getIdentifier(
        resourceName,
        "drawable",
        context.packageName
    )
    // getIdentifier returns 0 when no drawable has that name, and R.drawable.logo is then used in
    // its place.
    if (resourceId == 0) {
        resourceId = R.drawable.logo
    }
    return resourceId
}
