/*
 * Declares loading the defects for an id, and implements it as a direct API call.
 */
package defectsdomain

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Single
import javax.inject.Inject
import models.Defect

/**
 * Loads the defects that the back end lists for a defect id.
 */
interface LoadDefectsUseCase {
    fun execute(defectId: Long): Single<List<Defect>>

    class Impl @Inject constructor(private val api: VlsApi) : LoadDefectsUseCase {
        // The API's Single is returned as is, with no mapping or caching, so its errors reach the
        // caller unchanged.
        override fun execute(defectId: Long) = api.getDefects(defectId)
    }
}
