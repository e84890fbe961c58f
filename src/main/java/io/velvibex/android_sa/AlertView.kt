/*
 * Shows a Material error dialog whenever the view model holds an error message; the dialog stays
 * until that message becomes null, and both dismissal paths only call the caller's onDismiss.
 */
package io.velvibex.android_sa

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * By default the view model comes from viewModel(), so it is shared with other callers in the same
 * owner.
 */
@Composable
fun AlertDialog(
    model: MainViewModel = viewModel(),
    onDismiss: () -> Unit,
){
    val errorMessage = model.errorMessage.value
    if(errorMessage != null){
        // This calls the imported Material3 overload, matched by its named parameters, rather than
        // recursing into this function.
        AlertDialog(
            onDismissRequest = {
                onDismiss()
            },
            confirmButton = {
                Button(onClick = {
                    onDismiss()
                }) {
                    Text("OK")
                }
            },
            title = {
                Text("Error")
            },
            text = {
                Text(errorMessage)
            },
            properties = DialogProperties(),
        )
    }
}
