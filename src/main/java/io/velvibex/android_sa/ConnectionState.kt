/*
 * Lists the settled connection states and the transitions between them.
 */
package io.velvibex.android_sa

enum class ConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    DISCONNECTING
}
