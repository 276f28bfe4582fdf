package com.telmerio.vls.app.base

import mvp.Presenter

interface LifecyclePresenter : Presenter {

    /**
     * With restart true, the start sequence runs again instead of going back.
     */
    fun handleBackPressed(restart: Boolean)
}
