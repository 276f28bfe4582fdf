/*
 * Builds the self-care menu in code as a vertical list of text rows, one per title and navigation
 * destination pair, each row navigating to its destination when tapped.
 */
package com.telmerio.vls.app.selfcare.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.telmerio.vls.bruxelles.R

/**
 * One row per self-care screen, under the screen's own title.
 */
class SelfCareListFragment : Fragment() {

    /**
     * Each pair is a title string resource and a navigation destination id, and rows appear in
     * this order.
     */
    private val rows = listOf(
        R.string.selfcare_subscription_change to R.id.selfCareSubscriptionChangeFragment,
        R.string.selfcare_subscription_renew to R.id.selfCareSubscriptionRenewFragment,
        R.string.selfcare_subscription_proof to R.id.selfCareSubscriptionProofFragment,
        R.string.selfcare_deposit_title to R.id.selfCareDepositFragment,
        R.string.selfcare_cab to R.id.cabFragment
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            for ((title, destination) in rows) {
                // Inflating against the layout with attachToRoot false gives the row its layout
                // params without adding it twice. The cast requires the row layout's root to be a
                // TextView, or a ClassCastException follows.
                val row = inflater.inflate(R.layout.self_care_row, this, false) as TextView
                row.setText(title)
                row.setOnClickListener { findNavController().navigate(destination) }
                addView(row)
            }
        }
}
