/*
 * Shows the screen named by the model's view state, after asking the model once to check the login
 * state.
 */
package io.velvibex.android_sa

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun MainScreen(model: MainViewModel) {
	StartupView(model)
}

@Composable
fun StartupView(
	model: MainViewModel = viewModel()
) {
	// The Unit key runs the check on first composition only, not on each recomposition.
	LaunchedEffect(Unit){
		model.checkLoginState()
	}

	when (model.viewState.value) {
		ViewState.MAIN -> MainView()
		ViewState.LOGIN -> LoginView()
		ViewState.SIGNUP -> SignUpView()
		ViewState.PRICING -> PricingView()
	}
}
