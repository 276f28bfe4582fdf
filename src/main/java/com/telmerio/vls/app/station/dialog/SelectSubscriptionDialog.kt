package com.telmerio.vls.app.station.dialog

import android.content.Context
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription

/**
 * Asks which subscription to use; declared for the Via action, which the map-trip issue writes.
 * Its SELECT result holds the subscription as "SUBSCRIPTION".
 */
class SelectSubscriptionDialog(context: Context, val subscriptions: List<Subscription>, val offers: List<Offer>) : VLSDialog(context)
