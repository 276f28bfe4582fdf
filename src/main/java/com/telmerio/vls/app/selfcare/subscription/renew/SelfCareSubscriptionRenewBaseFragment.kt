package com.telmerio.vls.app.selfcare.subscription.renew

import com.telmerio.vls.app.selfcare.subscription.change.SelfCareSubscriptionChangeBaseFragment

/**
 * The renew list: the same period list as the change list's.
 */
abstract class SelfCareSubscriptionRenewBaseFragment : SelfCareSubscriptionChangeBaseFragment()
