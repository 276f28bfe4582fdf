/*
 * Fills two texts from the intent: the period's offer name with its start and end dates, and the
 * order's label, amount and currency.
 */
package com.telmerio.vls.app.subscribe

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.intent.getOrder
import app.intent.getSubscriptionPeriod
import com.telmerio.vls.bruxelles.R

/**
 * The renewal of a subscription period: the period and the order that renews it.
 */
class RenewalOffersActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renewal_offers)
        // The !! throws if the activity was started without a subscription period.
        val period = intent.getSubscriptionPeriod()!!
        val order = intent.getOrder()
        findViewById<TextView>(R.id.renewal_period).text =
            getString(R.string.renewal_period, period.offer.name, period.period.startDate, period.period.endDate)
        findViewById<TextView>(R.id.renewal_order).text =
            getString(R.string.renewal_order, order.label, order.amount, order.currency)
    }
}
