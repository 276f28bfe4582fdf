/*
 * Lays out a detail screen with a title and a text. It can add two buttons, and each one closes
 * the screen with RESULT_OK and an intent carrying one flag for the map to act on.
 */
package com.telmerio.vls.app.map

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.intent.setShowMyLocation
import app.intent.setShowOffers
import com.telmerio.vls.bruxelles.R
import views.setVisible

/**
 * The detail of a map item: its name and detail and, [withActions], the two requests the map
 * reads back from the result: show my location, show the offers.
 */
abstract class MapDetailActivity : AppCompatActivity() {
    /**
     * Sets the content view itself, so it must run before any view of the screen is looked up.
     */
    protected fun show(title: String?, detail: String?, withActions: Boolean) {
        setContentView(R.layout.activity_map_detail)
        findViewById<TextView>(R.id.detail_title).text = title
        findViewById<TextView>(R.id.detail_text).text = detail
        // Both buttons share the same visibility. Each click returns its own prebuilt intent and
        // finishes the screen.
        mapOf(
            R.id.detail_show_my_location to Intent().setShowMyLocation(true),
            R.id.detail_show_offers to Intent().setShowOffers(true)
        ).forEach { (id, result) ->
            findViewById<View>(id).apply {
                setVisible(withActions)
                setOnClickListener {
                    setResult(RESULT_OK, result)
                    finish()
                }
            }
        }
    }
}
