/*
 * Talks to a JSON HTTP service. The public methods build an endpoint URL on serverPath and pass it
 * to one of three private helpers, which send a GET or a form POST through one shared
 * OkHttpClient. Each helper builds the request on the caller's thread and runs the blocking call
 * on the IO dispatcher. It then posts the outcome to the main looper, so completions run on the
 * main thread. Requests marked auth carry a bearer token read from Preferences, and getObject
 * clears that token and the stored email when a reply carries either session-expiry code.
 */
package io.velvibex.android_sa

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

class Api {
    /**
     * One client serves every request of this instance, so the requests share its connection pool.
     */
    private val client = OkHttpClient()
    /**
     * These go with every request; the auth variant adds Authorization on top of them.
     */
    private val defaultHeaders = mapOf(
        "Accept" to "application/json",
        "Cache-Control" to "no-cache"
    )
    /**
     * Endpoint paths are appended straight after this, so the trailing slash is required. The
     * system property api.url, when set, points it at another server.
     */
    private val serverPath = System.getProperty("api.url") ?: "https://service-host.example/api/"

    /**
     * Read once when the Api is constructed, so a later change to Preferences.uid is not seen by
     * this instance.
     */
    val uid: String = Preferences.uid.toString()
    /**
     * Built from the release string and SDK level, and sent as the os field at login and signup.
     */
    val os: String = "Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"
    val deviceName: String = "${Build.MANUFACTURER} ${Build.MODEL}"
    /**
     * Fixed here and sent as app_version at login and signup.
     */
    val appVersion: String = "2.6"
    val platform: String = "android_sa"

    /**
     * The token is read each time a request is built, so a token stored after login is used by the
     * next request.
     */
    private fun getAuthHeaders(): Map<String, String> {
        return defaultHeaders + mapOf("Authorization" to "Bearer ${Preferences.token ?: ""}")
    }

    /**
     * Fetches a JSON object with GET and reports either (error, null) or (null, object) to
     * completion.
     */
    private fun getObject(url: String, auth: Boolean, completion: (Exception?, JSONObject?) -> Unit) {
        val request = Request.Builder()
            .url(url)
            .headers((if (auth) getAuthHeaders() else defaultHeaders).toHeaders())
            .get()
            .build()

        // Only the main looper matters here, so this method may be called from any thread.
        val mainHandler = Handler(Looper.getMainLooper())

        GlobalScope.launch(Dispatchers.IO) {
            try {
                // execute blocks, which is why this runs on Dispatchers.IO; a network failure
                // throws IOException and lands in the catch below.
                val response = client.newCall(request).execute()
                // The bytes are read here on the IO thread, and parsing happens after the post.
                val data = response.body?.bytes()

                mainHandler.post {
                    // A body that is not a JSON object, such as an HTML error page, gives null.
                    val json = data?.let { try { JSONObject(String(it)) } catch (e: Exception) { null } }
                    // These server codes mean the session is no longer valid.
                    if (json?.optString(Keys.code) == "E0113" || json?.optString(Keys.code) == "E0112") {
                        Preferences.token = null
                        Preferences.email = null
                        completion(IOException("Token expired"), null)
                    } else if (response.isSuccessful && data != null) {
                        try {
                            completion(null, json)
                        } catch (e: Exception) {
                            completion(e, null)
                        }
                    } else {
                        // On a failed status the body is dropped and only the HTTP reason phrase
                        // is passed; HTTP/2 replies have none, which gives "Unknown error".
                        completion(IOException(response.message.takeIf { it.isNotEmpty() } ?: "Unknown error"), null)
                    }
                }
            } catch (e: IOException) {
                mainHandler.post { completion(e, null) }
            }
        }
    }

    /**
     * Same flow as getObject but parses a JSON array, and it has no session-expiry check, so
     * stored credentials are not cleared here.
     */
    private fun getArray(url: String, auth: Boolean, completion: (Exception?, JSONArray?) -> Unit) {
        val request = Request.Builder()
            .url(url)
            .headers((if (auth) getAuthHeaders() else defaultHeaders).toHeaders())
            .get()
            .build()

        val mainHandler = Handler(Looper.getMainLooper())

        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = client.newCall(request).execute()
                val data = response.body?.bytes()

                mainHandler.post {
                    if (response.isSuccessful && data != null) {
                        try {
                            // A body that is not a JSON array throws, and the catch turns that
                            // into (error, null).
                            val json = JSONArray(String(data))
                            completion(null, json)
                        } catch (e: Exception) {
                            completion(e, null)
                        }
                    } else {
                        completion(IOException(response.message.takeIf { it.isNotEmpty() } ?: "Unknown error"), null)
                    }
                }
            } catch (e: IOException) {
                mainHandler.post { completion(e, null) }
            }
        }
    }

    /**
     * Sends params as a URL-encoded form and passes the HTTP status as the third value, which is
     * null only when the call failed with IOException.
     */
    private fun post(url: String, params: Map<String, String>, auth: Boolean, completion: (Exception?, JSONObject?, Int?) -> Unit) {
        val formBody = FormBody.Builder().apply {
            // Because params is a map, each field name is added once.
            params.forEach { (key, value) ->
                add(key, value)
            }
        }.build()

        val request = Request.Builder()
            .url(url)
            .headers((if (auth) getAuthHeaders() else defaultHeaders).toHeaders())
            .post(formBody)
            .build()

        val mainHandler = Handler(Looper.getMainLooper())

        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = client.newCall(request).execute()
                // string() consumes the body, so it is read once, here on the IO thread.
                val str = response.body?.string()
                val statusCode = response.code
                Log.d("resp", response.toString())
                // Only the body's size is logged: it can hold the session token.
                Log.d("resp1", str?.let { "${it.length} characters" } ?: "No response data")

                mainHandler.post {
                    if (response.isSuccessful && str != null) {
                        try {
                            val data = JSONObject(str)
                            completion(null, data, statusCode)
                        } catch (e: Exception) {
                            completion(e, null, statusCode)
                        }
                    } else {
                        // On a failure the body is still parsed, so callers get any JSON error
                        // body along with the IOException and the status.
                        val errorMessage = response.message.takeIf { it.isNotEmpty() } ?: "Unknown error"
                        try {
                            // A body that does not parse as a JSON object goes to the catch, so
                            // only the error and the status are passed.
                            val responseData = JSONObject(str)
                            completion(IOException(errorMessage), responseData, statusCode)
                        } catch (e: Exception) {
                            completion(IOException(errorMessage), null, statusCode)
                        }
                    }
                }
            } catch (e: IOException) {
                // No response exists here, so the status is null.
                mainHandler.post { completion(e, null, null) }
            }
        }
    }

    fun userRegions(completion: (Exception?, JSONArray?) -> Unit) {
        // This is the only endpoint whose reply is read as a JSON array.
        getArray("${serverPath}users/me/regions", auth = true, completion)
    }

    fun userCurrentPlan(completion: (Exception?, JSONObject?) -> Unit) {
        getObject("${serverPath}users/me/plan", auth = true, completion)
    }

    /**
     * regionID goes into the path as given, so it must already be a valid path segment.
     */
    fun ipSecConfiguration(regionID: String, completion: (Exception?, JSONObject?) -> Unit) {
        getObject("${serverPath}config/ipsec/$regionID", auth = true, completion)
    }

    /**
     * Sent without a bearer token, together with the device fields that signup also sends.
     */
    fun loginWithEmail(email: String, password: String, completion: (Exception?, JSONObject?, Int?) -> Unit) {
        post(
            "${serverPath}auth/login/email",
            mapOf(
                Keys.email to email,
                Keys.emailPassword to password,
                Keys.uid to uid,
                Keys.os to os,
                Keys.deviceName to deviceName,
                Keys.appVersion to appVersion,
                Keys.platform to platform
            ),
            auth = false,
            completion
        )
    }

    /**
     * All purchase values travel as form strings, so purchaseTime must already be formatted by the
     * caller; this call needs a stored token.
     */
    fun verifyPurchase(purchaseToken: String, packageName: String, productId: String, orderId: String, purchaseTime: String, completion: (Exception?, JSONObject?, Int?) -> Unit) {
        post(
            "${serverPath}receipt-validator/googleplay",
            mapOf(
                "purchaseToken" to purchaseToken,
                "packageName" to packageName,
                "productId" to productId,
                "orderId" to orderId,
                "purchaseTime" to purchaseTime
            ),
            auth = true,
            completion
        )
    }

    /**
     * Sent without a bearer token, so it works with no stored session.
     */
    fun redeemCodeByEmail(email: String, code: String, completion: (Exception?, JSONObject?, Int?) -> Unit) {
        post(
            "${serverPath}codes/applyByEmail",
            mapOf(
                Keys.email to email,
                Keys.code to code,
            ),
            auth = false,
            completion
        )
    }

    /**
     * Differs from loginWithEmail only in its path; both send the same seven fields.
     */
    fun signup(email: String, password: String, completion: (Exception?, JSONObject?, Int?) -> Unit) {
        post(
            "${serverPath}auth/email",
            mapOf(
                Keys.email to email,
                Keys.emailPassword to password,
                Keys.uid to uid,
                Keys.os to os,
                Keys.deviceName to deviceName,
                Keys.appVersion to appVersion,
                Keys.platform to platform
            ),
            auth = false,
            completion
        )
    }

    /**
     * Names shared by outgoing form fields and lookups in JSON replies; getObject reads code from
     * replies to detect an expired session.
     */
    object Keys {
        const val id = "id"
        const val message = "message"
        const val name = "name"
        const val code = "code"
        const val platform = "platform"

        // Regions.
        const val serverDomain = "server_domain"
        const val countryCode = "country_code"
        const val countryName = "country_name"
        const val regionName = "region_name"
        const val isAlive = "is_alive"

        // User Plan.
        const val planId = "plan_id"
        const val isSubscription = "is_subscription"

        // Ipsec config
        const val cert = "cert"
        const val key = "key"
        const val ca = "ca"
        const val radiusLogin = "radius_login"
        const val radiusPassword = "radius_password"

        // Request parameters.
        const val uid = "uid"
        const val uidPassword = "uid_password"
        const val email = "email"
        const val emailPassword = "email_password"
        const val passwordConfirmation = "password_confirmation"
        const val password = "password"
        const val accessToken = "access_token"
        const val receipt = "receipt"
        const val errors = "errors"
        const val os = "os"
        const val deviceName = "device_name"
        const val appVersion = "app_version"
    }
}
