package com.telmerio.vls.app.map.dialog

import android.app.Activity
import com.telmerio.cyclocity.vls.core.app.VLSDialog

/**
 * The ongoing trip's self-care choices; declared for the map's trip controls, which the map-trip
 * issue writes. Its SELECT result holds the chosen operation as "OPERATION".
 */
class TripSelfCareDialog(activity: Activity) : VLSDialog(activity) {
    enum class Operation { FORCE_UNLOCK }
}
