/*
 * Lists the screens that StartupView switches between.
 */
package io.velvibex.android_sa

enum class ViewState { LOGIN, MAIN, SIGNUP, PRICING }
