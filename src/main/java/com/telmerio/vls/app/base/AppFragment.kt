package com.telmerio.vls.app.base

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * Injects the fragment as soon as it is attached, so that subclasses can use their injected
 * members in onAttach. A Hilt fragment's generated inject() overrides [inject].
 */
abstract class AppFragment : Fragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject()
    }

    protected open fun inject() {}
}
