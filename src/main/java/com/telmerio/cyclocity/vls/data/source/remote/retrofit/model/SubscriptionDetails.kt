/*
 * Holds what Jackson reads from getSubscriptionDetails, setAutoRenewal and getDueMonth, and turns
 * a period into an item through SubscriptionPeriodMapper.
 */
package com.telmerio.cyclocity.vls.data.source.remote.retrofit.model

import app.mapper.SubscriptionPeriodMapper
import com.telmerio.cyclocity.vls.core.domain.model.offers.Badge
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionPeriod
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.SubscriptionStatus

/**
 * The back end's answer about one subscription period: the period and its type, its subscription,
 * the account's badge (if any) and the subscription's statuses.
 */
class SubscriptionDetails {
    /**
     * Reading a lateinit field that the answer lacked throws UninitializedPropertyAccessException,
     * inside toPeriodItem too.
     */
    lateinit var subscription: Subscription
    lateinit var period: SubscriptionPeriod
    lateinit var type: SubscriptionPeriod.Type
    var badge: Badge? = null
    /**
     * Stays an empty list, not null, when the answer omits it.
     */
    var statuses: List<SubscriptionStatus> = emptyList()

    /**
     * The caller passes in the Offer, since none is held here; getOffer with the period's offerId
     * can supply it.
     */
    fun toPeriodItem(offer: Offer) = SubscriptionPeriodMapper.createPeriodItem(period, subscription, statuses, offer, type)
}

/** The period that a due month renews: its details, its offer and the renewal's order. */
class DueMonth {
    /**
     * Each lateinit field here throws if it is read when the answer left it out.
     */
    lateinit var details: SubscriptionDetails
    lateinit var offer: Offer
    lateinit var order: com.telmerio.cyclocity.vls.domain.model.Order
}
