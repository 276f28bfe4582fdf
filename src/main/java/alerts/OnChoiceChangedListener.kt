/*
 * Receives the page that a tapped alert points to, with an optional UUID beside it.
 */
package alerts

import com.telmerio.cyclocity.vls.domain.model.account.AlertPageRedirection
import java.util.UUID

interface OnChoiceChangedListener {
    fun onChoiceChanged(page: AlertPageRedirection, uuid: UUID?)
}
