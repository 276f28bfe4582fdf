/*
 * Gives the period-list presenters the use case that loads the account's periods.
 */
package subscriptionchange

import domain.LoadSubscriptions

interface SubscriptionChangeUseCases {
    fun getLoadSubscriptions(): LoadSubscriptions
}
