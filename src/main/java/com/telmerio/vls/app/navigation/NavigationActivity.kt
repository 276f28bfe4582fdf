/*
 * Sets up the content and toolbar, then adds the home fragment on first start. It also checks and
 * requests the fine-location permission used by the map, and can switch the home to its account
 * tab.
 */
package com.telmerio.vls.app.navigation

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * The launcher: it hosts the home, [NavigationFragment], once the behaviour is loaded.
 */
@AndroidEntryPoint(BaseActivity::class)
class NavigationActivity : Hilt_NavigationActivity() {

    override fun init() {
        setContentView(R.layout.activity_navigation)
        setupToolbar(ViewBinding { findViewById<View>(R.id.navigation_root) }, false)
        // The map shows its search field in the action bar.
        supportActionBar?.setDisplayShowCustomEnabled(true)
    }

    /**
     * The account tab lists the account's alerts.
     */
    fun openAlerts() {
        (supportFragmentManager.findFragmentById(R.id.navigation_container) as? NavigationFragment)?.navigateTo(R.id.nav_account)
    }

    fun askLocationPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
    }

    /**
     * True only when fine location is granted; the map checks this before turning location on.
     */
    fun isLocationPermissionGranted() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    override fun restoreState(state: Bundle?) {
        // Only an empty container gets a new home, so after the activity is recreated, the
        // fragment that the manager restored is kept.
        if (supportFragmentManager.findFragmentById(R.id.navigation_container) == null) {
            // The transaction is committed with commitNow, so the home already exists when this
            // method returns.
            val home = NavigationFragment()
            // The home's back stack takes the back button.
            supportFragmentManager.beginTransaction()
                .replace(R.id.navigation_container, home)
                .setPrimaryNavigationFragment(home)
                .commitNow()
        }
    }

    private companion object {
        const val REQUEST_LOCATION = 10001
    }
}
