/*
 * Presenter contract for the invite screen, adding the invite request to BasePresenter.
 */
package com.telmerio.vls.app.reward.invite

import mvp.BasePresenter

interface InviteFriendPresenterContract: BasePresenter {
    fun inviteFriend()
}
