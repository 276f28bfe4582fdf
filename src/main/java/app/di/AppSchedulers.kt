package app.di

import java.util.concurrent.Executor

import u4.l_2

import ro.a_2

import yn.b_2

import scheduling.SchedulerProvider

import zn.r_2

/**
 * Each scheduler and the executor are read once, when this provider is constructed.
 */
class AppSchedulers : SchedulerProvider {
    override val newThreadScheduler: r_2 = a_2.c()
    private val newThreadWorkerScheduler: r_2 = a_2.c()
    override val net: r_2 = a_2.b()
    override val computationScheduler: r_2 = a_2.a()
    override val mainThreadScheduler: r_2 = b_2.c()
    override val mainExecutor: Executor = l_2.a
}
