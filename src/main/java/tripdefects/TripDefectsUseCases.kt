/*
 * Gives the defect presenter its create and load use cases.
 */
package tripdefects

import defectsdomain.CreateDefectUseCase
import defectsdomain.LoadDefectsUseCase

interface TripDefectsUseCases {
    val createDefect: CreateDefectUseCase
    val loadData: LoadDefectsUseCase
}
