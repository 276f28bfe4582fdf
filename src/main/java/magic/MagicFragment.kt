package magic

import androidx.fragment.app.DialogFragment

/**
 * The trip actions' dialog; declared for the map's trip controls, which the map-trip issue writes.
 */
class MagicFragment : DialogFragment() {
    private var shown: MagicMessage? = null

    fun setMessage(message: MagicMessage) {
        shown = message
    }
}
