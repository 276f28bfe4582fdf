/*
 * Gives the payments presenter its own injectable type, adding nothing to BasePresenter.
 */
package com.telmerio.vls.app.payments

import mvp.BasePresenter

interface PaymentsPresenterContract : BasePresenter
