package com.telmerio.vls.app.base

import android.content.Context
import androidx.fragment.app.Fragment
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Injects the fragment as soon as it is attached, so that subclasses can use their injected
 * members in onAttach. A Hilt fragment's generated inject() overrides [inject].
 */
abstract class AppFragment : Fragment(), GeneratedComponentManager<Any> {
    private val fragmentComponentManager by lazy { FragmentComponentManager(this) }

    /**
     * The fragment's Hilt component, for the hand-written injectors of the screens.
     */
    override fun generatedComponent(): Any = fragmentComponentManager.generatedComponent()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject()
        injectFragment()
    }

    protected open fun inject() {}

    /**
     * A screen with a hand-written injector injects itself here.
     */
    protected open fun injectFragment() {}
}
