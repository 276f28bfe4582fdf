package com.telmerio.vls.app.redirect

import deviceusecases.RegisterDevice
import authusecases.Authenticate

interface RedirectionUseCases {
    val registerDevice: RegisterDevice
    val authenticate: Authenticate
}
