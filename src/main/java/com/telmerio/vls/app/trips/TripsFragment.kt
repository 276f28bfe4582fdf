/*
 * Hosts the trips list. It attaches the injected presenter in init and asks it to load in
 * restoreState. It then receives results through the TripsView callbacks, which fill the adapter
 * and drive the LoadingBar.
 */
package com.telmerio.vls.app.trips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import com.telmerio.cyclocity.vls.core.widget.LoadingBar
import com.telmerio.vls.bruxelles.R
import config.SignInBehavior
import javax.inject.Inject

/**
 * The rider's trips: the home's trips tab, and the content of TripsActivity.
 */
class TripsFragment : TripsFragmentBase(), TripsView {

    @Inject
    lateinit var presenter: TripsPresenterContract

    @Inject
    lateinit var behavior: SignInBehavior

    /**
     * Created once per fragment instance and reattached to the RecyclerView each time a view is
     * created, so the submitted trips stay with the fragment across view recreation.
     */
    private val adapter = TripsAdapter()

    /**
     * Looked up on every access. It is null once the view is gone, which makes the callbacks below
     * do nothing instead of crashing.
     */
    private val loadingBar get() = view?.findViewById<LoadingBar>(R.id.loadingBar)

    override fun init() {
        attachPresenter(presenter, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_trips, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.trips_list).adapter = adapter
    }

    override fun restoreState(args: Bundle?) {
        presenter.loadTrips()
    }

    override fun showTrips(trips: List<Trip>) {
        adapter.submitItems(trips)
        loadingBar?.showContent(trips.isEmpty())
    }

    override fun showLoading() {
        loadingBar?.show()
    }

    override fun hideLoading() {
        loadingBar?.hide()
    }
}
