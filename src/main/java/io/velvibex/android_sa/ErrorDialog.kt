/*
 * Shows an alert with the view model's current error message, and nothing while that message is
 * null. Both the OK button and a dismissal outside the dialog call onDismiss. The dialog stays
 * while the message is non-null, so onDismiss must clear it for the dialog to close.
 */
package io.velvibex.android_sa

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties

@Composable
fun ErrorDialog(viewModel: MainViewModel, onDismiss: () -> Unit) {
    val errorMessage = viewModel.errorMessage.value

    if (errorMessage != null) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                Button(onClick = onDismiss) {
                    Text("OK")
                }
            },
            title = {
                Text("Error")
            },
            text = {
                Text(text = errorMessage)
            },
            properties = DialogProperties()
        )
    }
}
