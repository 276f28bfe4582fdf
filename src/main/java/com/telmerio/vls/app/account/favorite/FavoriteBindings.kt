/*
 * Exposes the favorites store and sync implementations under their interfaces so that they can be
 * injected.
 */
package com.telmerio.vls.app.account.favorite

import dagger.Module
import dagger.Provides
import rb.FavoritesStore
import rb.FavoritesSync

@Module
object FavoriteBindings {

    @Provides
    fun bindFavoritesStore(impl: FavoritesStore.Impl): FavoritesStore = impl

    @Provides
    fun bindFavoritesSync(impl: FavoritesSync.Impl): FavoritesSync = impl
}
