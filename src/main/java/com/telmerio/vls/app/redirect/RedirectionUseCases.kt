/*
 * Groups the authentication and device-registration use cases that the redirect presenter calls.
 */
package com.telmerio.vls.app.redirect

import deviceusecases.RegisterDevice
import usecase.Authenticate

interface RedirectionUseCases {
    val registerDevice: RegisterDevice
    val authenticate: Authenticate
}
