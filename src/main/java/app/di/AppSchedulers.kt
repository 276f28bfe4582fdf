/*
 * Supplies the RxJava schedulers and the main-thread executor that injected components use: new
 * threads, the shared I/O pool for network calls, the computation pool and the Android main
 * thread.
 */
package app.di

import java.util.concurrent.Executor

import com.google.android.gms.tasks.TaskExecutors

import io.reactivex.schedulers.Schedulers

import io.reactivex.android.schedulers.AndroidSchedulers

import scheduling.SchedulerProvider

import io.reactivex.Scheduler

class AppSchedulers : SchedulerProvider {
    override val newThreadScheduler: Scheduler = Schedulers.newThread()
    private val newThreadWorkerScheduler: Scheduler = Schedulers.newThread()
    override val net: Scheduler = Schedulers.io()
    override val computationScheduler: Scheduler = Schedulers.computation()
    override val mainThreadScheduler: Scheduler = AndroidSchedulers.mainThread()
    /**
     * An Executor form of the main thread, for APIs that take an Executor rather than a Scheduler.
     */
    override val mainExecutor: Executor = TaskExecutors.MAIN_THREAD
}
