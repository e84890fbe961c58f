/*
 * Draws the login form and hands it to the model. The email and password live in this composable's
 * remembered state. The Login button passes both to loginWithEmail, and the text button switches
 * the model's viewState to SIGNUP. ErrorDialog is composed after the column with the same model.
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
fun LoginView(
    model: MainViewModel = viewModel()
) {
    // remember keeps the typed text only while LoginView stays in composition. Switching to
    // sign-up and back therefore starts with empty fields.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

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
        // PasswordVisualTransformation masks only what is drawn. The password variable still holds
        // the plain text that the button sends.
        TextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        // Each tap sends the fields as they stand, empty strings included. Unlike SignUpView, this
        // button is never disabled while a request runs.
        Button(
            onClick = { model.loginWithEmail(email, password) },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Login")
        }
        // Only viewState changes. The typed email is not carried over, because the sign-up form
        // keeps its own state.
        TextButton(onClick = { model.viewState.value = ViewState.SIGNUP }) {
            Text("Sign up")
        }
    }

    // Dismissing the dialog clears errorMessage.
    ErrorDialog(model) { model.errorMessage.value = null }
}
