/*
 * Plain data for a purchasable plan with its price and benefits.
 */
package io.velvibex.android_sa

data class Plan(
    val name: String,
    val duration: String,
    val price: String,
    val purchaseURL: String,
    val benefits: List<String>
)
