/*
 * Provides, per activity, what the subscribe steps share: the selected offer with its subscriber
 * and dates, whether this is a new subscription or a renewal, one UserChoices, and the selfcare
 * flag. Everything is read from the activity's intent and the account manager.
 */
package com.telmerio.vls.app.subscribe

import android.app.Activity
import app.intent.getOffer
import app.intent.getSubscriptionPeriod
import app.intent.isComeFromSelfcare
import choices.UserChoices
import com.telmerio.cyclocity.vls.core.authenticator.AccountManager
import com.telmerio.cyclocity.vls.core.domain.model.account.Account
import com.telmerio.cyclocity.vls.domain.subscribe.SubscribeAction
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.scopes.ActivityScoped
import offer.SelectOffer
import java.util.Date
import java.util.concurrent.TimeUnit

@Module
@InstallIn(ActivityComponent::class)
object SubscribeModule {
    /**
     * The intent's offer for the signed-in subscriber. A renewal starts when the period renewed
     * ends and lasts as long; a new subscription starts now, for a year.
     */
    @Provides
    fun provideSelectOffer(activity: Activity, accountManager: AccountManager): SelectOffer {
        val renewed = activity.intent.getSubscriptionPeriod()
        val start = renewed?.period?.endDate ?: Date()
        // The length is in milliseconds: a renewed period of 30 days gives a new one of 30 days
        // starting at its end; without one, 365 days, 31,536,000,000 ms, counted from now.
        val length = renewed?.period?.let { it.endDate.time - it.startDate.time } ?: TimeUnit.DAYS.toMillis(365)
        val subscriber = Account(accountManager.userId).apply { email = accountManager.userName }
        return SelectOffer(SelectOffer.Selection(activity.intent.getOffer(), subscriber, start, Date(start.time + length), renewed))
    }

    /**
     * This is the same test as provideSelectOffer, so the action is RENEW exactly when the
     * selection carries a renewed period.
     */
    @Provides
    fun provideAction(activity: Activity) =
        if (activity.intent.getSubscriptionPeriod() != null) SubscribeAction.RENEW else SubscribeAction.NEW

    /** One set of choices for all the steps. */
    @Provides
    @ActivityScoped
    fun provideUserChoices() = UserChoices()

    @Provides
    fun provideComeFromSelfcare(activity: Activity): Boolean = activity.intent.isComeFromSelfcare()
}
