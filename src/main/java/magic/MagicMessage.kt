package magic

import android.view.View

/**
 * What the trip actions' dialog shows: a text and an icon, in progress or completed; declared for
 * the map's trip controls, which the map-trip issue writes.
 */
class MagicMessage private constructor(val text: String, val inProgress: Boolean) {

    class Builder {
        private var text = ""
        private var inProgress = false

        fun text(text: String) = apply { this.text = text }
        fun icon(icon: Int) = this
        fun backgroundColor(color: Int) = this
        fun inProgress() = apply { inProgress = true }
        fun completed() = apply { inProgress = false }
        fun autoDismiss(seconds: Int, onDismiss: (() -> Unit)?) = this
        fun detailLayout(layout: Int) = this
        fun footer(icon: Int, text: String) = this
        fun contentLayout(layout: Int, onInflated: (MagicMessage?, View) -> Unit) = this
        fun build() = MagicMessage(text, inProgress)
    }
}
