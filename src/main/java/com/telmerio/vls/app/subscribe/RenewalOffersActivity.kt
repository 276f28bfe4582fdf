package com.telmerio.vls.app.subscribe

import androidx.appcompat.app.AppCompatActivity

/**
 * The offers that renew a subscription period; declared for the map's alert banner, which the
 * subscribe issue writes.
 */
class RenewalOffersActivity : AppCompatActivity()
