/*
 * Draws the sign-up form: email, password and repeated password, all kept in this composable's
 * remembered state. The button passes all three to the model's signup, so this view does no
 * comparison of its own. A local isPending flag is set before the call and cleared only by the
 * lambda that signup is given. The button is disabled while the flag is set. The text button
 * switches viewState back to LOGIN, and ErrorDialog is composed after the form with the same
 * model.
 */
package io.velvibex.android_sa

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun SignUpView(
    model: MainViewModel = viewModel()
) {
    // These values exist only while SignUpView is in composition. Going back to login and
    // returning starts with empty fields.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var repeatPassword by remember { mutableStateOf("") }
    // The button stays disabled until signup's onComplete reports the call has ended.
    var isPending by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TextField(
            value = email,
            onValueChange = { email = it },
            label = { Text("Email") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        TextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        // The repeat is sent to the model as it is. AccountTest expects "Passwords do not match"
        // when it differs from password.
        TextField(
            value = repeatPassword,
            onValueChange = { repeatPassword = it },
            label = { Text("Repeat password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        // isPending is set before signup runs, so the button is disabled on the next
        // recomposition. isPending returns to false only when signup's lambda runs.
        Button(
            onClick = {
                isPending = true
                model.signup(email, password, repeatPassword) { isPending = false }
            },
            enabled = !isPending,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Sign up")
        }
        // Only viewState changes. The three fields are dropped along with this composition.
        TextButton(onClick = { model.viewState.value = ViewState.LOGIN }) {
            Text("Back to login")
        }
    }

    // Dismissing the dialog clears errorMessage.
    ErrorDialog(model) { model.errorMessage.value = null }
}
