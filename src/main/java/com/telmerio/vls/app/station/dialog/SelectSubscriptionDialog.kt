/*
 * Builds the dialog's content in code: a vertical layout with one button per subscription,
 * labelled with its number, and below them a text of the offer names. Tapping a button closes the
 * dialog at once with the SELECT action.
 */
package com.telmerio.vls.app.station.dialog

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.intent.setSubscription
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.vls.bruxelles.R

/**
 * Asks which subscription to use, one button each, with the offers on sale beneath. Its SELECT
 * result holds the subscription as "SUBSCRIPTION".
 */
class SelectSubscriptionDialog(context: Context, subscriptions: List<Subscription>, offers: List<Offer>) : VLSDialog(context) {
    init {
        setTitle(R.string.select_subscription)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // With no subscriptions there are no buttons, only the offers text.
            subscriptions.forEach { subscription ->
                addView(Button(context).apply {
                    text = context.getString(R.string.subscription_number, subscription.number)
                    setOnClickListener { finish(Action.SELECT, Intent().setSubscription(subscription)) }
                })
            }
            // Offers named A and B show as "A" on one line and "B" on the next; with no offers the
            // text is empty.
            addView(TextView(context).apply { text = offers.joinToString("\n") { it.name } })
        })
    }
}
