package extensions

import com.telmerio.vls.widget.stepper.StepException
import io.reactivex.Completable
import io.reactivex.Single

/** A step's check as the stepper's validation: false fails it with StepException.Validation. */
fun Single<Boolean>.toStepValidation(): Completable =
    flatMapCompletable { passed -> if (passed) Completable.complete() else Completable.error(StepException.Validation()) }
