/*
 * Exposes the news loading use case to NewsPresenter.
 */
package com.telmerio.vls.app.news

import domain.LoadNewsUseCase

interface NewsUseCases {
    fun getLoadNews(): LoadNewsUseCase
}
