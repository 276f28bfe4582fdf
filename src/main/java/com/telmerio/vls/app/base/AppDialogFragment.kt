/*
 * Calls the inject hook right after attach, so a subclass that overrides it has its members before
 * onCreate.
 */
package com.telmerio.vls.app.base

import android.content.Context
import androidx.fragment.app.DialogFragment

/**
 * Injects the dialog as soon as it is attached, like [AppFragment].
 */
abstract class AppDialogFragment : DialogFragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject()
    }

    protected open fun inject() {}
}
