/*
 * Draws one row of a lazily built country list: the item lambda gets a LazyItemScope, an index and
 * composer arguments, looks up the VPNRegion at that index, and shows its flag and a "country -
 * city" label. The selected region is shared through the passed MutableState, which each row reads
 * for its highlight and which a click writes before calling onCountrySelected.
 */
package io.velvibex.android_sa

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class CountryListItemContent(
    private val items: List<VPNRegion>,
    private val onCountrySelected: (VPNRegion) -> Unit,
    private val selectedCountry: MutableState<VPNRegion?>

) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        changed: Int,
    ) {
        // The index must fall inside items, or the lookup throws.
        val region = this.items[index]
        // The currently selected region is highlighted.
        val highlight = if (selectedCountry.value != null && selectedCountry.value!!.id == region.id) {
            // The match is by id, not by object identity, so a separate region object with the
            // same id still gets LightGray.
            Color.LightGray
        } else {
            Color.Transparent
        }

        // Modifier order matters here: clickable is outermost, so taps on the padding count, while
        // background comes after padding and so colours only the inner area.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .clickable {
                    // The shared state is written first, so rows that read it recompose with the
                    // new highlight, and the callback can already read the new selection.
                    selectedCountry.value = region
                    onCountrySelected(region)
                }
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .background(highlight),
        ) {
            // getResourceIdForFlag maps the region's countryCode to a drawable id, which
            // painterResource needs to be a valid resource.
            Image(
                painter = painterResource(id = getResourceIdForFlag(LocalContext.current, region.countryCode)),
                contentDescription = "Flag",
                modifier = Modifier.size(64.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // For countryName "France" and city "Paris", the label reads "France - Paris".
            Text(
                text = region.countryName + " - " + region.city,
                modifier = Modifier
                    .fillMaxWidth(),
                style = TextStyle(fontSize = 32.sp),
            )
        }
    }
}
