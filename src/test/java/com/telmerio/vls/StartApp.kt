/*
 * Boots NavigationActivity under Robolectric against the server that AppRun.startServer starts,
 * then prints the visible screen as plain text. It waits until the map fragment has items to show.
 * It then walks the window's view tree, printing each non-empty text view and each bottom
 * navigation tab with its resource entry name. Next it prints the map layer's items and the tree
 * of every dialog still showing. The server is stopped in the finally block, so a failing print
 * never leaves it running.
 */
package com.telmerio.vls

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telmerio.vls.app.navigation.NavigationActivity
import com.telmerio.vls.app.map.MapFragment
import com.telmerio.vls.bruxelles.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (see README): runs the launcher against the back-end stand-in and prints
 * what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = AppRun.startServer()
        try {
            val activity = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
            // map() is null until all three fragment levels are attached, so the == true
            // comparison treats that case as not ready yet.
            AppRun.idleUntil { map(activity)?.mapViewModel?.shownItems?.isNotEmpty() == true }
            println("== ${activity.javaClass.simpleName}")
            print(activity.window.decorView, "")
            println("== map layer: " + map(activity)!!.mapViewModel.shownItems.joinToString { "${it.javaClass.simpleName} ${it.title}" })
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
                println("== dialog")
                print(it.window!!.decorView, "")
            }
        } finally {
            server.stop()
        }
    }

    /**
     * Walks three fragment managers: the container fragment, then its content child, then the
     * first fragment under that. A null at any step makes the result null.
     */
    private fun map(activity: NavigationActivity) = activity.supportFragmentManager.findFragmentById(R.id.navigation_container)
        ?.childFragmentManager?.findFragmentById(R.id.navigation_content)?.childFragmentManager?.fragments?.firstOrNull() as MapFragment?

    private fun print(view: View, indent: String) {
        // An INVISIBLE or GONE view stops the walk, so its whole subtree is skipped.
        if (view.visibility != View.VISIBLE) return
        when {
            // This branch must come before the ViewGroup branch, because BottomNavigationView is
            // itself a ViewGroup. Tabs are read from its menu, not from its child views.
            view is BottomNavigationView -> (0 until view.menu.size()).map { view.menu.getItem(it) }.forEach {
                println("$indent${resourceName(view)} tab: ${it.title}${if (it.isChecked) " (selected)" else ""}")
            }
            // Buttons are TextViews, so their labels print here too. An empty text prints nothing.
            view is TextView && view.text.isNotEmpty() -> println("$indent${resourceName(view)} ${view.javaClass.simpleName}: ${view.text}")
            // The indent is passed on unchanged, so the output stays flat.
            view is ViewGroup -> (0 until view.childCount).forEach { print(view.getChildAt(it), indent) }
        }
    }

    /**
     * getResourceEntryName throws Resources.NotFoundException for an id with no resource entry.
     * runCatching turns that into an empty name.
     */
    private fun resourceName(view: View) =
        if (view.id == View.NO_ID) "" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")
}
