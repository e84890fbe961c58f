/*
 * Keeps the app's settings (token, email, uid and a chosen VPN region) in an
 * EncryptedSharedPreferences file opened by initialize with an AES256-GCM master key from the
 * Android keystore. If opening fails with AEADBadTagException, the first time the master key and
 * file are deleted and rebuilt. Any other failure, or a repeated bad tag, switches to a separate
 * plain SharedPreferences file. Every accessor uses whichever store initialize left in
 * sharedPreferences, so initialize must run first.
 */
package io.velvibex.android_sa

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.util.Log
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import java.security.KeyStore
import javax.crypto.AEADBadTagException

object Preferences {
    private const val PREF_FILE_NAME = "secure_preferences"
    private const val FALLBACK_PREF_FILE = "fallback_preferences"
    private const val TAG = "Preferences"
    /**
     * Set once and never reset, so within one process a later bad tag goes straight to the
     * fallback file instead of deleting the key again.
     */
    private var hasAttemptedRecovery = false

    /**
     * Assigned on every path through initialize, so setting uid there is safe. Any getter or setter
     * called before initialize throws UninitializedPropertyAccessException.
     */
    private lateinit var sharedPreferences: SharedPreferences
    private val gson = Gson()

    fun initialize(context: Context) {
        try {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            sharedPreferences = EncryptedSharedPreferences.create(
                context,
                PREF_FILE_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: AEADBadTagException) {
            Log.e(TAG, "AEADBadTagException during EncryptedSharedPreferences initialization. Clearing preferences.", e)
            // This handler sits before the generic one so that only a bad tag tries recovery: the
            // first one calls recoverFromBadTag, and any later one opens the fallback file.
            if (!hasAttemptedRecovery) {
                hasAttemptedRecovery = true
                recoverFromBadTag(context)
            } else {
                Log.e(TAG, "Recovery already attempted. Cannot initialize EncryptedSharedPreferences.", e)
                sharedPreferences = context.getSharedPreferences(FALLBACK_PREF_FILE, Context.MODE_PRIVATE)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception during EncryptedSharedPreferences initialization.", e)
            // The fallback file has its own name, so values saved in the encrypted file cannot be
            // read from it.
            sharedPreferences = context.getSharedPreferences(FALLBACK_PREF_FILE, Context.MODE_PRIVATE)
        }
        // This runs after a store is chosen, so every initialize overwrites the stored uid with
        // ANDROID_ID, which may be null.
        uid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    private fun recoverFromBadTag(context: Context) {

        // The key is deleted before the file so that create below builds a new master key under
        // the same alias over an empty file, instead of reading keysets sealed by the old key; all
        // stored values are lost.
        deleteMasterKey(context)

        clearPreferences(context)

        try {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            sharedPreferences = EncryptedSharedPreferences.create(
                context,
                PREF_FILE_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )

            Log.i(TAG, "EncryptedSharedPreferences successfully re-initialized after recovery.")
        } catch (e: AEADBadTagException) {
            Log.e(TAG, "AEADBadTagException during recovery initialization.", e)
            sharedPreferences = context.getSharedPreferences(FALLBACK_PREF_FILE, Context.MODE_PRIVATE)
        } catch (e: Exception) {
            Log.e(TAG, "Exception during recovery initialization.", e)
            sharedPreferences = context.getSharedPreferences(FALLBACK_PREF_FILE, Context.MODE_PRIVATE)
        }
    }

    private fun clearPreferences(context: Context) {
        try {
            // The boolean result is ignored, and failures are only logged, so recovery carries on
            // either way.
            context.deleteSharedPreferences(PREF_FILE_NAME)
            Log.i(TAG, "SharedPreferences file deleted successfully.")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear preferences", e)
        }
    }

    private fun deleteMasterKey(context: Context) {
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            // AndroidKeyStore must be loaded with null before its entries can be deleted.
            keyStore.load(null)
            // Alias under which androidx.security keeps its default master key
            keyStore.deleteEntry("_androidx_security_master_key_")
            Log.i(TAG, "Master key deleted successfully.")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to delete master key", e)
        }
    }

    var token: String?
        get() {
            return sharedPreferences.getString("token", null)
        }
        set(token) {
            // apply writes to disk asynchronously, but the getter sees the new value at once.
            sharedPreferences.edit().putString("token", token).apply()
        }

    fun setVPNRegion(vpnRegion: VPNRegion) {
        val regionJson = gson.toJson(vpnRegion)
        sharedPreferences.edit {
            putString("vpn_region", regionJson)
        }
    }

    fun getVPNRegion(): VPNRegion? {
        val regionJson = sharedPreferences.getString("vpn_region", null)
        return if (regionJson != null) {
            // A stored string that is not valid JSON for VPNRegion makes Gson throw here, and
            // nothing catches it.
            gson.fromJson(regionJson, VPNRegion::class.java)
        } else {
            null
        }
    }

    var email: String?
        get() {
            return sharedPreferences.getString("email", null)
        }
        set(email) {
            sharedPreferences.edit().putString("email", email).apply()
        }

    /**
     * initialize also writes this from ANDROID_ID, so a value set here lasts only until the next
     * initialize.
     */
    var uid: String?
        get() {
            return sharedPreferences.getString("uid", null)
        }
        set(uid) {
            sharedPreferences.edit().putString("uid", uid).apply()
        }
}
