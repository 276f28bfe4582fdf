/*
 * Shows a park with its number as the detail text and both map actions; an intent without a park
 * closes the screen at once.
 */
package com.telmerio.vls.app.park

import android.os.Bundle
import app.intent.getOpenDataPark
import com.telmerio.vls.app.map.MapDetailActivity

/**
 * A park of the map.
 */
class ParkActivity : MapDetailActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val park = intent.getOpenDataPark() ?: return finish()
        show(park.name, park.number.toString(), true)
    }
}
