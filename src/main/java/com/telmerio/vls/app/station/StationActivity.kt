package com.telmerio.vls.app.station

import android.os.Bundle
import app.intent.getOpenDataStation
import com.telmerio.vls.app.map.MapDetailActivity

/**
 * A station of the map.
 */
class StationActivity : MapDetailActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val station = intent.getOpenDataStation() ?: return finish()
        show(station.name, station.number.toString(), true)
    }
}
