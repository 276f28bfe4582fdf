/*
 * Shows trip statistics as a row of single-selection buttons, one per statistic type. The adapter
 * starts from a fixed template of types with no values; updateStatistics fills them from a
 * Statistics list, drops the electric and (unless enabled) rewards rows, appends the average trip
 * duration and restores the previous selection. setItems keeps one item per type, which lets
 * getItemId use the type ordinal as id. The view holder makes the average-duration row unclickable
 * and colors values by selection state.
 */
package com.telmerio.vls.app.statistics

import android.view.LayoutInflater
import android.view.ViewGroup
import com.telmerio.cyclocity.vls.core.app.adapter.recyclerview.RecyclerViewAdapter
import com.telmerio.cyclocity.vls.core.app.adapter.recyclerview.SelectionMode
import com.telmerio.cyclocity.vls.core.domain.model.statistics.Statistics
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.databinding.StatisticsButtonItemBinding
import db.j
import f.a_2

class StatisticsButtonAdapter : RecyclerViewAdapter<StatisticsItem>() {
    /**
     * Read only in bind; setValuesHidden rebinds all rows so the change shows at once.
     */
    private var valuesHidden: Boolean = false
    /**
     * Read only in updateStatistics, so a change takes effect at the next update.
     */
    private var rewardsEnabled: Boolean = false

    /**
     * Template of the types in display order with null values, which bind shows as 0;
     * updateStatistics maps over it, so a type missing here never appears.
     */
    private val items = listOf(
        StatisticsItem(StatisticsItem.Type.TRIPS_DURATION, null),
        StatisticsItem(StatisticsItem.Type.TRIPS_ELECTRICAL, null),
        StatisticsItem(StatisticsItem.Type.TRIPS_NUMBER, null),
        StatisticsItem(StatisticsItem.Type.TRIPS_DURATION_TOTAL, null),
        StatisticsItem(StatisticsItem.Type.TRIPS_DISTANCE, null),
        StatisticsItem(StatisticsItem.Type.TRIPS_CO2, null),
        StatisticsItem(StatisticsItem.Type.TRIPS_CALORIES, null),
        StatisticsItem(StatisticsItem.Type.TRIPS_REWARDS, null),
    )

    init {
        setSelectionMode(SelectionMode.SINGLE)
        setItems(items)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Create a new view.
        val binding = StatisticsButtonItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return StatisticsButtonViewHolder(binding)
    }

    override fun setItems(list: List<StatisticsItem>?) {

        // Remove items whose type is already present
        val filteredList = list?.let {
            val seenItems = HashSet<StatisticsItem.Type>()
            // HashSet.add returns false for a type already seen, so the first item of each type is
            // kept and later ones are dropped; a null list is passed on as null.
            it.filterTo(ArrayList()) { item ->
                seenItems.add(item.type)
            }
        }

        return super.setItems(filteredList)
    }

    /**
     * Compare [StatisticsItem] by their index
     */
    override fun compareItems(lhs: StatisticsItem, rhs: StatisticsItem): Int {
        // Orders by the declaration order of StatisticsItem.Type.
        return lhs.type.compareTo(rhs.type)
    }

    fun getSelectedType(): StatisticsItem.Type? {
        return try {
            // Relies on getSelectedItem throwing ArrayIndexOutOfBoundsException when nothing is
            // selected; any other exception propagates.
            getSelectedItem().type
        } catch (e: ArrayIndexOutOfBoundsException) {
            // No item is currently selected
            null
        }
    }

    override fun getItemId(position: Int): Long {
        // The ordinal is unique per row because setItems keeps one item per type.
        return getItem(position).type.ordinal.toLong()
    }

    fun setRewardsEnabled(enabled: Boolean) {
        rewardsEnabled = enabled
    }

    fun setValuesHidden(hidden: Boolean) {
        valuesHidden = hidden
        notifyDataSetChanged()
    }

    fun updateStatistics(statisticsList: List<Statistics>?) {
        val statistics = statisticsList ?: emptyList()

        val durations = statistics
            .firstOrNull { it.type == Statistics.Type.TRIPS_DURATIONS }?.value ?: 0
        val count = statistics.firstOrNull { it.type == Statistics.Type.TRIPS_COUNTS }?.value ?: 0

        // Filter the statistics to get what we need
        val allItems = items
            .mapNotNull {
                val rawValue = statistics.firstOrNull { stat -> stat.type == it.type.statisticsType }

                when {
                    // The electric trips row is dropped when that statistic is absent or zero.
                    it.type.statisticsType == Statistics.Type.TRIPS_COUNTS_ELEC &&
                            (rawValue == null || rawValue.value == 0) -> null
                    it.type.statisticsType == Statistics.Type.TRIPS_REWARDS && !rewardsEnabled ->
                        null
                    // The total-duration value stays null when absent, unlike the else branch,
                    // which defaults to 0; bind shows both as 0.
                    it.type.statisticsType == Statistics.Type.TRIPS_DURATIONS ->
                        StatisticsItem(
                            StatisticsItem.Type.TRIPS_DURATION_TOTAL,
                            rawValue?.value
                        )
                    else -> StatisticsItem(
                        it.type,
                        rawValue?.value ?: 0
                    )
                }
            }

        // Integer division truncates: 1000 over 3 trips gives 333; a missing total or count gives
        // 0.
        val averagePerTrip = if (durations == 0 || count == 0) {
            0
        } else {
            durations / count
        }

        // setItems keeps the first item of each type, so this appended average stays only if
        // allItems holds no TRIPS_DURATION item.
        val updatedList =
            allItems + StatisticsItem(StatisticsItem.Type.TRIPS_DURATION, averagePerTrip)

        // Read before setItems replaces the rows, so the old selection can be found afterwards.
        val selectedType = getSelectedType()

        setItems(updatedList)

        // When the previous type is gone or nothing was selected, position 0 is selected.
        val selectedIndex = findPosition { it.type == selectedType }.let {
            if (it == -1) {
                // Do not deselect after data refresh
                0
            } else {
                it
            }
        }

        setSelectedPosition(selectedIndex)
    }

    inner class StatisticsButtonViewHolder(
        private val binding: StatisticsButtonItemBinding
    ) : ItemViewHolder(binding.root) {
        private val icon = binding.icon
        private val title = binding.title
        private val value = binding.value
        private val unit = binding.unit
        private val infoImageView = binding.infoImageView

        override fun bind(item: StatisticsItem, position: Int) {
            val (type, statistic) = item

            // Other rows get selection state and clickability back, since a recycled holder may
            // have shown the duration row.
            if (item.type != StatisticsItem.Type.TRIPS_DURATION) {
                itemView.isSelected = isPositionSelected(position)
                // A holder that showed the trip duration gets its click back.
                itemView.isClickable = true
                itemView.isFocusable = true
            } else {
                // Disable click on the trip duration button
                binding.root.apply {
                    isClickable = false
                    isSelected = false
                    isFocusable = false
                }
            }

            icon.setImageDrawable(
                a_2.b(itemView.context, type.icon)
            )

            title.setText(type.title)

            // Shows 0 both when values are hidden and when the item has no value.
            value.text = (if (valuesHidden) null else statistic)?.toString() ?: "0"
            type.unit?.label?.let {
                unit.setText(it)
            }

            // Uses the isSelected set above, so only the selected row gets white and the duration
            // row always gets colorPrimary; the unit then copies this color list.
            value.setTextColor(
                a_2.a(
                    itemView.context,
                    if (binding.root.isSelected) {
                        android.R.color.white
                    } else {
                        R.color.colorPrimary
                    }
                )
            )

            unit.setTextColor(value.textColors)

            unit.j(type.unit?.label != null)
            infoImageView.j(type.hasInfo)
        }
    }
}
