/*
 * Gives SelfCareBasePresenter the use case that loads a period's statuses.
 */
package selfcarebase

import usecases.LoadSubscriptionDetailsUseCase

interface SelfCareBaseUseCases {
    val loadSubscriptionDetails: LoadSubscriptionDetailsUseCase
}
