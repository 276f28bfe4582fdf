/*
 * Provides the shared helpers the tests rely on. One starts the local server and gives its URL to
 * the app. One fakes a file chosen with the file picker. One drives the main looper while network
 * replies arrive on other threads. `startServer` must run before any activity is built, so the app
 * reads the right URL.
 */
package com.telmerio.vls

import android.net.Uri
import android.os.Looper
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.ApiModule
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import server.StubServer
import java.io.ByteArrayInputStream

/**
 * Runs the back-end stand-in for a test class and waits on the app's main looper.
 */
object AppRun {
    fun startServer(): StubServer = StubServer().start().also {
        System.setProperty(ApiModule.API_URL_PROPERTY, it.url())
    }

    /** A file as a picker hands it: a document URI, with [name] as the resolver's display name and as its content. */
    fun picked(index: Int, name: String): Uri = Uri.parse("content://files/document/884$index").also { uri ->
        val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        resolver.registerInputStream(uri, ByteArrayInputStream(name.toByteArray()))
        // The cursor reports a first row and returns `name` for every column, so any column the
        // resolver asks for gets the same text.
        resolver.setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getString(columnIndex: Int) = name
            override fun close() {}
        })
    }

    /** Runs the main looper until [done] holds, while the app's calls to the server complete. */
    fun idleUntil(timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs everything queued on the main thread, then checks `done`. A condition that
            // already holds returns even if the timeout has passed.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            // The short sleep lets the server's replies land on other threads before the looper is
            // idled again. Past `end`, `check` throws `IllegalStateException("timed out")`.
            Thread.sleep(10)
        }
    }
}
