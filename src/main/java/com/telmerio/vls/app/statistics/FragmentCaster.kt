package com.telmerio.vls.app.statistics

import androidx.fragment.app.Fragment

/**
 * A simple caster to cast a [Fragment] to an original [StatisticsFragment] type.
 */
object FragmentCaster {

  /**
   * Cast a [fragment] to [StatisticsFragment]
   */
  fun asStatisticsFragment(fragment: Fragment): StatisticsFragment {
    return fragment as StatisticsFragment
  }

}
