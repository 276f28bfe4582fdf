/*
 * NONE only reports taps; SINGLE also keeps the tapped position selected.
 */
package com.telmerio.cyclocity.vls.core.app.adapter.recyclerview

/**
 * Whether tapping an item of a [RecyclerViewAdapter] selects it.
 */
enum class SelectionMode {
    NONE,
    SINGLE
}
