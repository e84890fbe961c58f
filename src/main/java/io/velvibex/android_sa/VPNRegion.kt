/*
 * Fetches regions through Api, turns each JSON object into a VPNRegion and hands the whole list to
 * the callback. Request and parsing errors are only logged, and the callback is then not called.
 */
package io.velvibex.android_sa

import android.util.Log
import org.json.JSONObject

/**
 * countryName is a var, so it can be changed after parsing.
 */
data class VPNRegion(
	val id: Int,
	val isStreaming: Boolean,
	val isFree: Boolean,
	val isAlive: Boolean,
	val serverDomain: String,
	val city: String,
	val countryCode: String,
	val isP2p: Boolean,
	val ip: String,
	val loadPercentage: Int,
	var countryName: String,
	val distance: Long?,
	val isNearest: Boolean,
	val latitude: Double,
	val longitude: Double,
	// Nothing measures it yet; a negative value shows as "...".
	val ping: Double = -1.0
)

fun loadRegion(callback: (List<VPNRegion>) -> Unit) {
	val api = Api()

	api.userRegions { error, result ->
		if (error != null) {
			Log.e("Api", "Error occurred: ${error.message}")
		} else {
			val vpnRegionList = ArrayList<VPNRegion>()
			// A missing key or wrong type throws JSONException and drops the whole list, so no
			// partial list reaches the callback.
			try {
				// A null result with no error still sends an empty list to the callback.
				result?.let { jsonArray ->
					for (i in 0 until jsonArray.length()) {
						val jsonObject: JSONObject = jsonArray.getJSONObject(i)

						val id = jsonObject.getInt("id")
						val isStreaming = jsonObject.getBoolean("is_streaming")
						val isFree = jsonObject.getBoolean("is_free")
						val isAlive = jsonObject.getBoolean("is_alive")
						val serverDomain = jsonObject.getString("server_domain")
						val city = jsonObject.getString("city")
						val countryCode = jsonObject.getString("country_code")
						val isP2p = jsonObject.getBoolean("is_p2p")
						val ip = jsonObject.getString("ip")
						val loadPercentage = jsonObject.getInt("load_percentage")
						val countryName = jsonObject.getString("country_name")
						// distance is the only optional key; every other key must be present or
						// parsing fails.
						val distance = if (jsonObject.has("distance")) jsonObject.getLong("distance") else null
						val isNearest = jsonObject.getBoolean("is_nearest")
						// The coordinates come from a nested location object.
						val latitude = jsonObject.getJSONObject("location").getDouble("latitude")
						val longitude = jsonObject.getJSONObject("location").getDouble("longitude")

						vpnRegionList.add(
							VPNRegion(
								id,
								isStreaming,
								isFree,
								isAlive,
								serverDomain,
								city,
								countryCode,
								isP2p,
								ip,
								loadPercentage,
								countryName,
								distance,
								isNearest,
								latitude,
								longitude
							)
						)
					}
				}
				Log.d("Api", "New VPN regions list: $vpnRegionList")
				// This call is inside the try, so an exception from the callback is also logged as
				// a JSON error.
				callback(vpnRegionList)  // Call the callback with the list
			} catch (e: Exception) {
				Log.e("Api", "Error parsing JSON: ${e.message}")
			}
		}
	}
}
