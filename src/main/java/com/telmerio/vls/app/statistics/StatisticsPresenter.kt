/*
 * Loads user statistics for a period and date range through the use case and passes loading,
 * results or errors to the view. As a lifecycle observer it reacts to start and stop, and stopping
 * disposes the current load. Only one load is kept in disposable at a time, and each load is also
 * added to disposables.
 */
package com.telmerio.vls.app.statistics

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import ao.a_2
import ao.b_2
import com.telmerio.cyclocity.vls.core.domain.model.statistics.Statistics
import core.AccountManager
import core.SchedulerProvider
import domain.StatisticsRequest
import extensions.addTo
import java.util.Date
import java.util.UUID
import javax.inject.Inject

class StatisticsPresenter @Inject constructor(
  val view: StatisticsView,
  val useCases: StatisticsUseCases,
  private val accountManager: AccountManager,
  private val schedulers: SchedulerProvider
) : StatisticsPresenterContract, LifecycleEventObserver {

  private var disposable: b_2? = null
  override val disposables = a_2()

  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    when (event) {
      Lifecycle.Event.ON_START -> onStart()
      // Stopping the lifecycle owner ends the current load.
      Lifecycle.Event.ON_STOP -> onDetach()
      else -> Unit
    }
  }

  override fun onStart() {

  }

  override fun onDetach() {
    super.onDetach()
    disposable?.dispose()
  }

  override fun loadStatistics(period: Statistics.Period, startDate: Date, endDate: Date) {
    // userId must be a UUID or the cast throws; every statistics type is requested, and the final
    // flag is true when the range ends now or later.
    val params = StatisticsRequest.Params(
      accountManager.userId as UUID,
      startDate,
      endDate,
      period,
      Statistics.Type.values().toList(),
      endDate >= Date()
    )
    // Any earlier load is disposed first so its results cannot reach the view after a newer
    // request.
    disposable?.dispose()
    // w = subscribeOn, n = doOnSubscribe, z = subscribe
    disposable = useCases.loadStatistics.execute(params)
      .w(schedulers.io())
      .n { view.onLoading() }
      .z(view::showStatistics, view::showError)
      .addTo(disposables)
  }

}
