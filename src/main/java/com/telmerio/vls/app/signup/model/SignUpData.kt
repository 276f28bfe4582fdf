/*
 * @ActivityScoped gives all of one activity's steps the same instance. The accessors return the
 * mutable LiveData itself, so any step can both observe and set each value.
 */
package com.telmerio.vls.app.signup.model

import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.scopes.ActivityScoped
import javax.inject.Inject

/**
 * What the sign-up's steps share: the screen that opened it, the e-mail and the contract chosen.
 */
@ActivityScoped
class SignUpData @Inject constructor() {
    private val origin = MutableLiveData<Class<*>?>()
    private val email = MutableLiveData<String?>()
    private val contract = MutableLiveData<String?>()

    fun origin() = origin

    fun email() = email

    fun contract() = contract
}
