/*
 * A JUnit rule that starts a local HTTP backend on a free loopback port before each test and stops
 * it afterwards. It first clears the backend's recorded device infos, then stores the server's URL
 * in the app's backend preference. await lets tests poll for work the app finishes asynchronously.
 */
package com.ralbetra.browser.signin

import android.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.ralbetra.browser.network.BackendSetting
import com.sun.net.httpserver.HttpServer
import example.backend.BackendServer
import java.io.File
import org.junit.rules.ExternalResource

/** Starts the backend stand-in on a free loopback port and points the app's backend setting at it. */
@Suppress("DEPRECATION")
class BackendRule : ExternalResource() {
    /**
     * A getter, so each read goes to the default preferences the app itself uses.
     */
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
    private lateinit var server: HttpServer

    override fun before() {
        BackendServer.deviceInfos.clear()
        // Port 0 lets the system choose a free port, which is read back from server.address.
        server = BackendServer.start(0, File("stubs/backend"))
        prefs.edit().putString(BackendSetting.KEY, "http://127.0.0.1:${server.address.port}/").commit()
    }

    /**
     * stop(0) closes the server without waiting for open exchanges.
     */
    override fun after() = server.stop(0)

    fun await(condition: () -> Boolean) {
        // Polls every 20 ms for up to 10 s. After that, check throws IllegalStateException("timed
        // out").
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
