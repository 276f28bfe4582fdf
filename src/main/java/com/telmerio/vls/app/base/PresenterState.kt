/*
 * Holds the authentication state that a presenter reads and updates.
 */
package com.telmerio.vls.app.base

import usecase.Authenticate

interface PresenterState {
    var state: Authenticate.AuthState
}
