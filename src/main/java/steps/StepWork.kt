package steps

import com.telmerio.vls.widget.stepper.StepLifecycle

/**
 * Marks the step's method (returning a Completable) that the stepper runs for [work].
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class StepWork(val work: StepLifecycle.Work)
