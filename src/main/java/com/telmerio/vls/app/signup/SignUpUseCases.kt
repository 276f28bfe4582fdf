/*
 * Holds GetUser so that it can be injected as one constructor parameter.
 */
package com.telmerio.vls.app.signup

import usecase.GetUser
import javax.inject.Inject

class SignUpUseCases @Inject constructor(val getUser: GetUser)
