/*
 * Shows a shop passed in the intent through the map detail layout, with its name and address.
 */
package com.telmerio.vls.app.shop.detail

import android.os.Bundle
import app.intent.getShopDetail
import com.telmerio.vls.app.map.MapDetailActivity

/**
 * A shop of the map, with its address.
 */
class ShopActivity : MapDetailActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without shop details the screen closes right away and shows nothing.
        val shop = intent.getShopDetail() ?: return finish()
        show(shop.name, shop.address, false)
    }
}
