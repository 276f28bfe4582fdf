package com.telmerio.vls.app.redirect

import android.net.Uri
import base.BasePresenter

interface RedirectionPresenterContract : BasePresenter {
    fun handleIntent(uri: Uri?)
}
