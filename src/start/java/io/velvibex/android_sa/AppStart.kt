package io.velvibex.android_sa

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Test

/**
 * The app's start on this machine: Robolectric stands in for the phone and starts the real
 * MainActivity against the stub backend (stubs/ApiServer.java), and what its screen shows is
 * printed as the Compose semantics tree. Run with `mvn -q test -Dtest=AppStart`.
 */
class AppStart : AppTest() {
    @Test
    fun start() {
        rule.waitForIdle()
        println(rule.onRoot(useUnmergedTree = true).printToString())
    }
}
