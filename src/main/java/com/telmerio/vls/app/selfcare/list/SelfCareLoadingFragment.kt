/*
 * Shows a placeholder screen whose title comes from its arguments, used while the next screen is
 * being opened.
 */
package com.telmerio.vls.app.selfcare.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telmerio.vls.bruxelles.R

/**
 * A progress under the title given as ARG_LOADING_TITLE, while another screen gets ready.
 */
class SelfCareLoadingFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_self_care_loading, container, false).apply {
            // With no arguments or no ARG_LOADING_TITLE key, the title is set to null and shows
            // empty.
            findViewById<TextView>(R.id.loadingTitle).text = arguments?.getString("ARG_LOADING_TITLE")
        }
}
