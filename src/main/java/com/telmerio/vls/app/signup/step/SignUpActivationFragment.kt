/*
 * Shows the activation step of the sign-up flow as a static layout, with no logic beyond inflating
 * it.
 */
package com.telmerio.vls.app.signup.step

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.bruxelles.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseFragment::class)
class SignUpActivationFragment : Hilt_SignUpActivationFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.sign_up_activation_step, container, false)
    }
}
