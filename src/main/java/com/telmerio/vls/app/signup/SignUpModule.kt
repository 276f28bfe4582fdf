/*
 * Binds GetUser to its implementation and gives the e-mail step's presenter the fragment being
 * injected as its view.
 */
package com.telmerio.vls.app.signup

import androidx.fragment.app.Fragment
import contract.SignUpEmailView
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import usecase.GetUser

@Module
@InstallIn(FragmentComponent::class)
class SignUpModule {

    @Provides
    fun bindGetUser(impl: GetUser.Impl): GetUser = impl

    /** The e-mail step's presenter drives the fragment it belongs to. */
    @Provides
    fun bindEmailView(fragment: Fragment): SignUpEmailView = fragment as SignUpEmailView
}
