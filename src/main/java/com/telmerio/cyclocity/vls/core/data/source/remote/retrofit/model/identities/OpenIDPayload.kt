package com.telmerio.cyclocity.vls.core.data.source.remote.retrofit.model.identities

/**
 * The OpenID login callback's context: the e-mail and the session that the back end opened.
 */
class OpenIDPayload(var email: String? = null, var sessionId: String? = null)
