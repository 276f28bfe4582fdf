/*
 * A dialog whose whole content is built in code from the last MagicMessage given to it. A message
 * set before the view exists is kept and drawn in onViewCreated; one set later is drawn at once.
 */
package magic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import views.setVisible

/**
 * The trip actions' dialog: it shows the last message set, a request in progress then its result.
 */
class MagicFragment : DialogFragment() {
    private var shown: MagicMessage? = null

    fun setMessage(message: MagicMessage) {
        shown = message
        (view as ViewGroup?)?.let(::render)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = render(view as ViewGroup)

    private fun render(root: ViewGroup) {
        val message = shown ?: return
        val context = root.context
        // Clearing first lets a new message replace the old one instead of stacking under it.
        root.removeAllViews()
        // A value of 0 means unset, for the background, icon and layouts alike.
        if (message.backgroundColor != 0) root.setBackgroundResource(message.backgroundColor)
        root.addView(ProgressBar(context).apply { setVisible(message.inProgress) })
        if (message.icon != 0) root.addView(ImageView(context).apply { setImageResource(message.icon) })
        root.addView(TextView(context).apply { id = android.R.id.message; text = message.text })
        val inflater = LayoutInflater.from(context)
        if (message.detailLayout != 0) inflater.inflate(message.detailLayout, root)
        if (message.contentLayout != 0) {
            // Inflated without attaching, so the content view itself, not the root, is handed to
            // onContentInflated.
            val content = inflater.inflate(message.contentLayout, root, false)
            root.addView(content)
            message.onContentInflated?.invoke(message, content)
        }
        message.footerText?.let { footer ->
            root.addView(TextView(context).apply { text = footer; setCompoundDrawablesWithIntrinsicBounds(message.footerIcon, 0, 0, 0) })
        }
        // The delay is in milliseconds: autoDismiss(3, …) closes the dialog after 3000 ms.
        if (message.autoDismissSeconds > 0) root.postDelayed({
            // The identity check drops the timer of a message a newer one replaced, and isAdded
            // drops one that fires after the fragment left.
            if (shown === message && isAdded) {
                // Allowing state loss keeps a timer that fires after the state was saved from
                // throwing; onDismiss then runs only when this timer closed the dialog.
                dismissAllowingStateLoss()
                message.onDismiss?.invoke()
            }
        }, message.autoDismissSeconds * 1000L)
    }
}
