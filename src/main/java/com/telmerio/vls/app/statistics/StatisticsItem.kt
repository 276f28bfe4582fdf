/*
 * Describes one statistic shown to the user: its kind and an optional value, with each kind linked
 * to a domain statistics type, an icon, a title string and an optional unit.
 */
package com.telmerio.vls.app.statistics

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.telmerio.cyclocity.vls.core.domain.model.statistics.Statistics
import com.telmerio.vls.bruxelles.R

data class StatisticsItem (val type: Type, val value: Int?) {

  /**
   * A null unit means the value is shown without a unit label.
   */
  enum class Type(val type: Statistics.Type, @DrawableRes val iconRes: Int, @StringRes val titleRes: Int, val unit: Unit? = null) {
    TRIPS_NUMBER(Statistics.Type.TRIPS_COUNTS, R.drawable.ic_stats_trip_number, R.string.statistics_trip_number),
    TRIPS_DURATION(Statistics.Type.TRIPS_DURATIONS, R.drawable.ic_stats_duration, R.string.statistics_trip_duration, Unit.MINUTE)
  }

  enum class Unit(@StringRes val titleUnitRes: Int, @StringRes val unitRes: Int) {
    MINUTE(R.string.statistics_trip_title_unit_minute, R.string.unit_minute)
  }

}
