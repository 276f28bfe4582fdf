/*
 * Trips screen activity that inflates its view binding, sets the binding's root as content, and
 * then hands the binding to the base class's toolbar setup.
 */
package com.telmerio.vls.app.trips

import android.os.Bundle
import com.telmerio.vls.databinding.ActivityTripsBinding

class TripsActivity : TripsActivityBase() {

    private lateinit var binding: ActivityTripsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTripsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding, true)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
    }
}
