package launcher

import android.content.Context
import android.content.Intent
import android.net.Uri

object UriLauncher {
    /**
     * Opens a web link in the browser; the selector keeps the app's own link filters from taking it.
     */
    fun launch(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.selector = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_BROWSER)
        context.startActivity(intent)
    }
}
