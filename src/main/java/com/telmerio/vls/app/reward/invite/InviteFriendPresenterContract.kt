package com.telmerio.vls.app.reward.invite

import base.BasePresenter

/**
 * Adds the invite action to the base presenter.
 */
interface InviteFriendPresenterContract: BasePresenter {
    fun inviteFriend()
}
