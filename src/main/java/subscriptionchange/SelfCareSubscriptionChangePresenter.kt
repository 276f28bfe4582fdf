package subscriptionchange

import mvp.BasePresenter

/**
 * The presenter of a self-care period list.
 */
interface SelfCareSubscriptionChangePresenter : BasePresenter
