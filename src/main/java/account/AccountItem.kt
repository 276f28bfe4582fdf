/*
 * Row model for AccountAdapter; the subtitle may change after creation and defaults to null, which
 * hides it.
 */
package account

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class AccountItem(val id: Long, @DrawableRes val iconResId: Int,
                  @StringRes val titleResId: Int, var subtitle: String? = null) {
    companion object
}
