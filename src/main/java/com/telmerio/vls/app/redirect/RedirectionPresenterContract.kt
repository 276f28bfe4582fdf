/*
 * Presenter contract for the redirect screen, whose single entry point takes the incoming URI,
 * which may be null.
 */
package com.telmerio.vls.app.redirect

import android.net.Uri
import mvp.BasePresenter

interface RedirectionPresenterContract : BasePresenter {
    fun handleIntent(uri: Uri?)
}
