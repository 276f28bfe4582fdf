package offers

import android.app.Activity
import com.telmerio.cyclocity.vls.core.app.VLSDialog
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer

/**
 * Presents the contract's default offer; declared for the map's action button, which the
 * map-trip issue writes.
 */
class DefaultOfferDialog(activity: Activity, val offer: Offer) : VLSDialog(activity)
