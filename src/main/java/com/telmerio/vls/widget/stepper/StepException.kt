package com.telmerio.vls.widget.stepper

/**
 * A step's work failed; the stepper keeps the step.
 */
sealed class StepException : Exception() {
    /** The step's input is not complete. */
    class Validation : StepException()
}
