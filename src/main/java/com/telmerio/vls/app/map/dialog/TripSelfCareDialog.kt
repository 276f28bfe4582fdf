/*
 * Builds the self-care dialog in code, as two buttons. Force-unlock finishes with SELECT and the
 * operation extra. Cancel finishes with CANCEL and no data.
 */
package com.telmerio.vls.app.map.dialog

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.vls.bruxelles.R

/**
 * The ongoing trip's self-care choices. Its SELECT result holds the chosen operation as
 * "OPERATION".
 */
class TripSelfCareDialog(activity: Activity) : VLSDialog(activity) {
    enum class Operation { FORCE_UNLOCK }

    init {
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(Button(activity).apply {
                setText(R.string.selfcare_force_unlock)
                setOnClickListener { finish(Action.SELECT, Intent().putExtra("OPERATION", Operation.FORCE_UNLOCK)) }
            })
            // Cancel passes no intent, unlike the force-unlock button.
            addView(Button(activity).apply { setText(android.R.string.cancel); setOnClickListener { finish(Action.CANCEL, null) } })
        })
    }
}
