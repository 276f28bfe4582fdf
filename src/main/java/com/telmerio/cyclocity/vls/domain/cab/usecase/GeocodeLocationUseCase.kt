/*
 * The Impl takes only the first Location emitted and asks the API for the address at its latitude
 * and longitude.
 */
package com.telmerio.cyclocity.vls.domain.cab.usecase

import com.telmerio.cyclocity.vls.core.domain.model.account.Address
import com.telmerio.cyclocity.vls.core.domain.model.map.Location
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

/**
 * The known address nearest to the first position [location] gives (reverse geocoding).
 */
interface GeocodeLocationUseCase {
    fun execute(location: Observable<Location>): Single<Address>

    class Impl @Inject constructor(private val api: VlsApi) : GeocodeLocationUseCase {
        override fun execute(location: Observable<Location>): Single<Address> =
            location.firstOrError().flatMap { api.reverseGeocode(it.latitude, it.longitude) }
    }
}
