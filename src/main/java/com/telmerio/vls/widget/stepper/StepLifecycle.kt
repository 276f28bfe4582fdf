package com.telmerio.vls.widget.stepper

/**
 * The works a stepper asks of its steps.
 */
interface StepLifecycle {
    enum class Work { VALIDATE }
}
