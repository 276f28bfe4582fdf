package com.telmerio.cyclocity.vls.domain.subscribe

/**
 * What a subscription does: a new one, the renewal of a period, or a badge change.
 */
enum class SubscribeAction { NEW, RENEW, CHANGE_BADGE }
