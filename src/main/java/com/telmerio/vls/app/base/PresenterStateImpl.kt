/*
 * Default presenter state, starting from an auth state with every field null.
 */
package com.telmerio.vls.app.base

import javax.inject.Inject
import usecase.Authenticate

class PresenterStateImpl @Inject constructor() : PresenterState {
    override var state = Authenticate.AuthState(null, null, null)
}
