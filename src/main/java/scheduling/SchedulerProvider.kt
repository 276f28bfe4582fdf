/*
 * Supplies the Rx schedulers and the main-thread executor by role, so code takes them as one
 * injected dependency and they can be swapped in one place.
 */
package scheduling

import io.reactivex.Scheduler
import java.util.concurrent.Executor

interface SchedulerProvider {
    val newThreadScheduler: Scheduler
    val net: Scheduler
    val computationScheduler: Scheduler
    val mainThreadScheduler: Scheduler
    val mainExecutor: Executor
}
