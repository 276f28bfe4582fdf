/*
 * Fragment that shows a single-selection list of defects, lets the user pick one, add a comment
 * and tick a bike-blocking box, and hands loading and submission to the injected presenter. The
 * host calls showDefect, which stores the id and blocking flag and asks the presenter to load. The
 * presenter answers through showDefects and the error and loading callbacks, reads the selection,
 * comment and checkbox back through the getters when submitting, and the outcome goes to the
 * optional listener.
 */
package com.telmerio.vls.app.trips.defects

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telmerio.cyclocity.vls.core.app.adapter.recyclerview.SelectionMode
import com.telmerio.vls.app.base.BaseFragment
import com.telmerio.vls.bruxelles.R
import com.telmerio.vls.databinding.FragmentTripDefectBinding
import dagger.hilt.android.AndroidEntryPoint
import extensions.textAsString
import javax.inject.Inject
import models.Defect
import tripdefects.DefectsAdapter
import tripdefects.TripDefectsListener
import tripdefects.TripDefectsPresenterContract
import tripdefects.TripDefectsView

@AndroidEntryPoint(BaseFragment::class)
class TripDefectsFragment : Hilt_TripDefectsFragment(), TripDefectsView {

    private lateinit var binding: FragmentTripDefectBinding

    @Inject
    lateinit var presenter: TripDefectsPresenterContract

    private lateinit var mDefectsAdapter: DefectsAdapter

    var listener: TripDefectsListener? = null

    /**
     * Stays -1 until showDefect stores a real id, and the submit click sends whatever value is
     * here at that moment.
     */
    private var defectId = -1L

    private var bikeBlocking = false

    private fun setupAdapter() {
        mDefectsAdapter = DefectsAdapter()
        mDefectsAdapter.selectionMode = SelectionMode.SINGLE

        // The submit button is only enabled while a defect is selected
        mDefectsAdapter.doOnDataSetChanged { _, _, _ ->
            binding.submitButton.isEnabled = mDefectsAdapter.hasSelectedItems()
        }
    }

    private fun setupViews() {
        binding.bikeBlockingCheckBox.text = getString(R.string.dialog_trip_defect_bike_blocking)

        with(binding.defectsRecyclerView) {
            adapter = mDefectsAdapter
        }

        // Starts disabled because the adapter has no selection yet, and the data-set callback from
        // setupAdapter re-enables it.
        binding.submitButton.isEnabled = false
        binding.submitButton.setOnClickListener {
            presenter.submitDefect(defectId, bikeBlocking)
        }
    }

    fun showDefect(defectId: Long, bikeBlocking: Boolean) {
        this.defectId = defectId
        this.bikeBlocking = bikeBlocking
        presenter.loadDefects(this.defectId)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachPresenter(presenter, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTripDefectBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupAdapter must run first because setupViews assigns mDefectsAdapter to the recycler
        // view, and reading the lateinit field before it is set throws.
        setupAdapter()
        setupViews()
    }

    override fun showDefects(defects: List<Defect>) {
        mDefectsAdapter.submitItems(defects)
        // The loading bar switches to content and is told whether the list is empty.
        binding.loadingBar.showContent(defects.isEmpty())
    }

    /**
     * This method must be called from the presenter after it has submitted & saved the defect.
     */
    override fun onDefectSubmitted(defect: Defect) {
        listener?.onDefectSubmitted(defect.id)
    }

    override fun showCreateDefectError(error: Throwable) {
        listener?.onError(error)
    }

    override fun getSelectedDefect(): Defect = mDefectsAdapter.selectedDefect

    override fun getComment(): String = binding.defectCommentInput.textAsString()

    override fun isBikeBlockingChecked(): Boolean = binding.bikeBlockingCheckBox.isChecked

    override fun showLoadDataError(error: Throwable) {
        binding.loadingBar.showError(error)
    }

    override fun hideLoading() {
        binding.loadingBar.show()
    }

    /**
     * Calls BaseFragment's hideLoading directly, bypassing this class's override, which only
     * touches the loading bar.
     */
    override fun hideCreateLoading() = super.hideLoading()

    companion object

}
