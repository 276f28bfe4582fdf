package com.telmerio.vls

import android.os.Looper
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.ApiModule
import org.robolectric.Shadows.shadowOf
import server.StubServer

/**
 * Runs the back-end stand-in for a test class and waits on the app's main looper.
 */
object AppRun {
    fun startServer(): StubServer = StubServer().start().also {
        System.setProperty(ApiModule.API_URL_PROPERTY, it.url())
    }

    /** Runs the main looper until [done] holds, while the app's calls to the server complete. */
    fun idleUntil(timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
