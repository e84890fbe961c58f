/*
 * Shows the "My Plan" floating button, which toggles the drawer and refreshes the user's plan
 * before opening it; the work runs in a coroutine on the given scope because DrawerState open and
 * close suspend.
 */
package io.velvibex.android_sa

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun MainViewFabContent(
    scope: CoroutineScope,
    drawerState: DrawerState,
    viewModel: MainViewModel
) {
    ExtendedFloatingActionButton(
        text = { Text("My Plan") },
        icon = { Icon(Icons.Filled.Edit, contentDescription = "Select Currency") },
        onClick = {
            scope.launch {
                if (drawerState.isClosed) {
                    // Refresh the plan before the drawer shows it
                    viewModel.getUserCurrentPlan()
                    // open runs only after getUserCurrentPlan returns, and whether the plan has
                    // finished loading by then depends on that method.
                    drawerState.open()
                } else {
                    drawerState.close()
                }
            }
        }
    )
}
