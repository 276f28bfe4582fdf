package com.telmerio.vls.app.navigation

import android.os.Bundle
import android.view.View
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
    }

    override fun restoreState(state: Bundle?) {
        if (supportFragmentManager.findFragmentById(R.id.navigation_container) == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.navigation_container, NavigationFragment())
                .commitNow()
        }
    }
}
