/*
 * Shows an itinerary's two ends, each read from the launching intent, as two labels. Each label
 * holds the map item's title, or a fixed string when the end is the rider's own location.
 */
package com.telmerio.vls.app.itinerary

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.intent.getItineraryArrivalItem
import app.intent.getItineraryDepartureItem
import com.telmerio.vls.app.map.model.MapItem
import com.telmerio.vls.bruxelles.R

/**
 * An itinerary between two items of the map: it names its departure and arrival.
 */
class ItineraryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_itinerary)
        findViewById<TextView>(R.id.itinerary_departure).text = name(intent.getItineraryDepartureItem())
        findViewById<TextView>(R.id.itinerary_arrival).text = name(intent.getItineraryArrivalItem())
    }

    /**
     * MyLocation has no title of its own, so it gets the my_location string. Any other item shows
     * its title, and a null title leaves the field empty.
     */
    private fun name(item: MapItem) = if (item is MapItem.MyLocation) getString(R.string.my_location) else item.title
}
