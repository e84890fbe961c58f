package io.velvibex.android_sa

/**
 * distance is null when the region object has no "distance" key.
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
