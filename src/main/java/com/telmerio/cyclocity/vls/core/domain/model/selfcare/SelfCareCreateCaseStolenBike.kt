/*
 * All values are fixed at construction, and bikeId and authorizationId may be null.
 */
package com.telmerio.cyclocity.vls.core.domain.model.selfcare

import java.util.UUID

/**
 * A bike stolen during a trip: the trip's bike and authorization, the uploaded documents (ids) and
 * the rider's comment.
 */
class SelfCareCreateCaseStolenBike(
    val qualification: Qualification,
    val bikeId: String?,
    val authorizationId: String?,
    private val subtype: SubType,
    val resolution: Resolution,
    val documents: List<UUID>,
    val description: String
) : SelfCareCreateCase() {
    /**
     * The constant's name becomes the string, so STOLEN_BIKE gives "STOLEN_BIKE".
     */
    override fun getSubtype() = subtype.name
}
