/*
 * Describes reporting one defect: the caller fills the input, and the implementation hands all of
 * it to the API with the user id, returning the call's Completable unchanged.
 */
package defectsdomain

import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import io.reactivex.Completable
import java.util.UUID
import javax.inject.Inject
import models.Defect

/**
 * Reports a defect to the back end.
 */
interface CreateDefectUseCase {
    data class CreateDefectInput(
        val userId: UUID,
        val defectId: Long,
        val defect: Defect,
        val comment: String,
        val bikeBlockingChecked: Boolean,
        val bikeBlocking: Boolean
    )

    fun execute(input: CreateDefectInput): Completable

    class Impl @Inject constructor(private val api: VlsApi) : CreateDefectUseCase {
        /**
         * userId travels twice, as the call's own argument and inside the input.
         */
        override fun execute(input: CreateDefectInput) = api.createDefect(input.userId, input)
    }
}
