/*
 * An immutable message made by its Builder: each setter returns the Builder for chaining, and
 * build() copies the current values, so later Builder changes leave built messages unchanged.
 * MagicFragment reads the fields to draw itself.
 */
package magic

import android.view.View

/**
 * What the trip actions' dialog shows: a text and an icon on a background, in progress or
 * completed, with an optional detail, content and footer, and closing itself after some seconds.
 */
class MagicMessage private constructor(builder: Builder) {
    val text = builder.text
    val icon = builder.icon
    /**
     * Passed to setBackgroundResource, so it holds a resource id; 0 leaves the background as is.
     */
    val backgroundColor = builder.backgroundColor
    val inProgress = builder.inProgress
    /**
     * Whole seconds; 0 or less means the dialog is not closed by a timer.
     */
    val autoDismissSeconds = builder.autoDismissSeconds
    val onDismiss = builder.onDismiss
    val detailLayout = builder.detailLayout
    val footerIcon = builder.footerIcon
    val footerText = builder.footerText
    val contentLayout = builder.contentLayout
    val onContentInflated = builder.onContentInflated

    /**
     * Defaults give an empty text, no icon, background, layouts or footer, not in progress, and no
     * auto-close.
     */
    class Builder {
        internal var text = ""
        internal var icon = 0
        internal var backgroundColor = 0
        internal var inProgress = false
        internal var autoDismissSeconds = 0
        internal var onDismiss: (() -> Unit)? = null
        internal var detailLayout = 0
        internal var footerIcon = 0
        internal var footerText: String? = null
        internal var contentLayout = 0
        internal var onContentInflated: ((MagicMessage?, View) -> Unit)? = null

        fun text(text: String) = apply { this.text = text }
        fun icon(icon: Int) = apply { this.icon = icon }
        fun backgroundColor(color: Int) = apply { backgroundColor = color }
        fun inProgress() = apply { inProgress = true }
        fun completed() = apply { inProgress = false }
        /**
         * Seconds and callback are always set together; onDismiss runs only when the timer closes
         * the dialog.
         */
        fun autoDismiss(seconds: Int, onDismiss: (() -> Unit)?) = apply { autoDismissSeconds = seconds; this.onDismiss = onDismiss }
        fun detailLayout(layout: Int) = apply { detailLayout = layout }
        fun footer(icon: Int, text: String) = apply { footerIcon = icon; footerText = text }
        fun contentLayout(layout: Int, onInflated: (MagicMessage?, View) -> Unit) = apply { contentLayout = layout; onContentInflated = onInflated }
        fun build() = MagicMessage(this)
    }
}
