/*
 * Presenter contract that adds back-press handling to the base presenter interface.
 */
package com.telmerio.vls.app.base

import mvp.BasePresenter

interface LifecyclePresenter : BasePresenter {

    fun handleBackPressed(restart: Boolean)
}
