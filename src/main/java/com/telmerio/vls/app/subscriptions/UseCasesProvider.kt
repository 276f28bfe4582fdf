/*
 * Hands the presenter the LoadSubscriptions use case that it runs on start.
 */
package com.telmerio.vls.app.subscriptions

import domain.LoadSubscriptions

internal interface UseCasesProvider {
    fun getLoadSubscriptions(): LoadSubscriptions
}
