package valrerex

import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.offers.Option
import io.reactivex.Observable
import usecase.UseCase

/**
 * Turns an Offer into an Observable of its options; options holds the list as a plain property.
 */
interface OptionsLoader : UseCase<Offer, Observable<List<Option>>> {
    val options: List<Option>
}
