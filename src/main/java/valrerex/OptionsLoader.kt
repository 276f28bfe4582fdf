package valrerex

import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.offers.Option
import usecase.UseCase
import zn.m_2

/**
 * Turns an Offer into its options wrapped in m_2; options holds the list as a plain property.
 */
interface OptionsLoader : UseCase<Offer, m_2<List<Option>>> {
    val options: List<Option>
}
