package uriutils

import android.net.Uri
import android.util.Base64

/**
 * Helpers for the links that open the app.
 */
object UriUtils {
    /** The same link with its scheme and host in lower case. */
    fun normalize(uri: Uri): Uri = uri.buildUpon()
        .scheme(uri.scheme?.lowercase())
        .encodedAuthority(uri.encodedAuthority?.lowercase())
        .build()

    /** The bytes of the link's Base64 "context" parameter. */
    fun decodeContext(uri: Uri): ByteArray = Base64.decode(uri.getQueryParameter("context"), Base64.DEFAULT)
}
