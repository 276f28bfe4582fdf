/*
 * Holds the optional action an OpenID link asks for; it is null when no action is set, and there
 * are two migration actions to choose from.
 */
package com.telmerio.cyclocity.vls.data.source.remote.retrofit.model.identities

/**
 * The context that the back end puts in an action link.
 */
class OpenIDContext(var action: Action? = null) {
    enum class Action { ACCOUNT_MIGRATION, ACCOUNT_MIGRATION_LOGIN }
}
