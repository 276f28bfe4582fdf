/*
 * Hosts the self-care screens under a toolbar: it inflates the layout, then hands the toolbar
 * setup a root view found by id.
 */
package com.telmerio.vls.app.selfcare.list

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.telmerio.vls.app.base.BaseActivity
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * The self-care host: a toolbar over the self-care screens, from the list of them.
 */
@AndroidEntryPoint(BaseActivity::class)
class SelfCareListActivity : Hilt_SelfCareListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_care_list)
        // The lambda serves as the binding's root, so it must run after setContentView, or the
        // lookup finds nothing.
        setupToolbar(ViewBinding { findViewById(R.id.selfCareRoot) }, true)
    }

    /**
     * Nothing is restored from saved state here.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
    }
}
