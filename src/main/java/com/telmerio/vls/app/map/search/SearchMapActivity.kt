/*
 * Builds one list of name and object pairs from the stations, zones and shops already loaded. The
 * list is filtered again on every text change, and the list adapter is rebuilt each time. Tapping
 * a row returns that row's object along with the SEARCH event.
 */
package com.telmerio.vls.app.map.search

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import app.intent.setMapData
import app.intent.setMapEvent
import com.telmerio.vls.app.map.model.MapEvent
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.AndroidEntryPoint
import usecases.AlertsUseCase
import usecases.LoadOpenDataUseCase
import java.io.Serializable
import javax.inject.Inject

/**
 * Searches the network that the map loaded: the stations, parks and shops whose name holds the
 * text. A pick goes back to the map as a SEARCH event with the item as its data.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class SearchMapActivity : Hilt_SearchMapActivity() {

    @Inject
    lateinit var openData: LoadOpenDataUseCase

    @Inject
    lateinit var alerts: AlertsUseCase

    /**
     * The rows currently shown, in adapter order, so a tapped position indexes straight into this
     * list.
     */
    private var results = emptyList<Pair<String, Serializable>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_map)
        // Built once in onCreate, so items loaded later are not searched.
        val network = openData.data.stations.map { it.name to it } + openData.data.zones.map { it.name to it } +
            alerts.shops.map { it.name to it }
        val list = findViewById<ListView>(R.id.search_results)
        fun search(text: String) {
            // Matching ignores case. Null names count as empty, so they only match the empty text.
            results = network.filter { it.first.orEmpty().contains(text, ignoreCase = true) }.map { it.first.orEmpty() to it.second }
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, results.map { it.first })
        }
        findViewById<EditText>(R.id.search_field).doAfterTextChanged { search(it.toString()) }
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().setMapEvent(MapEvent.SEARCH).setMapData(results[position].second))
            finish()
        }
        // Empty text matches every name, so the full list shows before any typing.
        search("")
    }
}
