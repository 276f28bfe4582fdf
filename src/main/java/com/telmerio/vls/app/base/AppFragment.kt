/*
 * Runs two hooks on every attach, in order: inject and then injectFragment, both after
 * super.onAttach and both empty unless overridden. The fragment also supplies a Hilt component
 * through a FragmentComponentManager.
 */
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
    /**
     * Lazy, so the manager is built only when generatedComponent is first called.
     */
    private val components by lazy { FragmentComponentManager(this) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject()
        injectFragment()
    }

    protected open fun inject() {}

    /**
     * Injects the fragment through its hand-written injector base.
     */
    protected open fun injectFragment() {}

    /**
     * The fragment's Hilt component, for the hand-written injector bases.
     */
    override fun generatedComponent(): Any = components.generatedComponent()
}
