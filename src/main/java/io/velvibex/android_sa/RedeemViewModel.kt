/*
 * Sends a redemption request for an email and code, and turns the reply into a title, a message
 * and a show flag that RedeemView observes and renders as a result dialog.
 */
package io.velvibex.android_sa

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

class RedeemViewModel : ViewModel() {
    /**
     * Null until the first reply that has a status code, then set to true after each such reply
     * and reset to false by the view.
     */
    var showResult = mutableStateOf<Boolean?>(null)
    var resultTitle = mutableStateOf("")
    var resultText = mutableStateOf("")

    fun checkRedeem(email: String, code: String) {

        // A new Api instance is created for each call, and the callback fills the state fields.
        Api().redeemCodeByEmail(email, code) { error, jsonResponse, responseCode ->

            if(responseCode != null) {
                // Only 200 counts as success, so a code such as 201 goes to the error branch.
                if(responseCode == 200){
                    resultText.value = "The code has been applied successfully."
                    resultTitle.value = "Success"
                }
                else{
                    resultTitle.value = "Error"

                    if(jsonResponse != null) {
                        // Known error codes map to specific messages, and any other value gets the
                        // generic message.
                        val errorCodeInResult = jsonResponse.optString("code")

                        if(errorCodeInResult != null) {
                            when (errorCodeInResult) {
                                "E0141" -> resultText.value = "The code is incorrect. Please try again."
                                "E0142" -> resultText.value = "This code has already been used."
                                "E0143" -> resultText.value = "This code is invalid. Please get in touch with support."
                                else -> {
                                    resultText.value = "Error. Please try again."
                                }
                            }
                        }
                        else{
                            resultText.value = "Error. Please try again."
                        }

                    }
                    else{
                        resultText.value = "Error. Please try again."
                    }
                }
                // Set last, so the dialog is requested only after the title and text hold the new
                // values.
                showResult.value = true
            }
        }
    }
}
