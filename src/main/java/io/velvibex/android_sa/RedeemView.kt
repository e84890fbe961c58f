/*
 * Shows a dialog for typing a code and applying it through RedeemViewModel.checkRedeem, then a
 * second dialog whenever the model's showResult becomes true. The two dialogs share state only
 * through the model: the view reads showResult, resultTitle and resultText, and clears showResult
 * when the result is dismissed. A result titled "Success" also calls
 * MainViewModel.getUserCurrentPlan and closes the whole flow through onDismiss.
 */
package io.velvibex.android_sa

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun RedeemView(model: RedeemViewModel = viewModel(), onDismiss: () -> Unit) {

    // Used only to call getUserCurrentPlan after a successful redemption.
    val mainViewModel : MainViewModel = viewModel()
    // Held with remember, so the typed code survives recomposition but starts empty each time this
    // view enters composition.
    val textFieldValue = remember { mutableStateOf(TextFieldValue()) }


    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            Button(onClick = {
                Preferences.email?.let { email -> model.checkRedeem(email, textFieldValue.value.text) }
            })
            {
                Text(text = "Apply code")
            }
        },
        dismissButton = {
            Button(onClick = {
                onDismiss()
            })
            {
                Text(text = "Cancel")
            }
        },
        title = {
            Text(text = "Redeem a Code")
        },
        text = {
            TextField(
                value = textFieldValue.value,
                onValueChange = { textFieldValue.value = it },
                label = { Text("Code") }
            )
        },
        properties = DialogProperties()
    )

    // Compared with true because showResult is nullable and starts as null, so both null and false
    // keep the result dialog hidden.
    if(model.showResult.value == true){
        AlertDialog(
            onDismissRequest = {
                model.showResult.value = false

                if(model.resultTitle.value == "Success") {
                    // The title string acts as the success flag, so it must match the literal
                    // "Success" that the model sets on a 200 response.
                    mainViewModel.getUserCurrentPlan()
                    onDismiss()
                }
            },
            confirmButton = {
                Button(onClick = {
                    model.showResult.value = false
                    if(model.resultTitle.value == "Success") {
                        // Same handling as onDismissRequest, so tapping OK and dismissing the
                        // dialog another way behave alike.
                        mainViewModel.getUserCurrentPlan()
                        onDismiss()
                    }
                })
                {
                    Text(text = "OK")
                }
            },
            title = {
                Text(text = model.resultTitle.value)
            },
            text = {
                Text(text = model.resultText.value)
            },
            properties = DialogProperties()
        )
    }
}
