/*
 * Runs a multi-step form inside one FrameLayout whose direct children are the steps. current
 * indexes those children; showStep shows only that child, focuses its field and tells the
 * listener. nextStep first obtains a Completable from validate, found by reflection on the
 * listener or on the step's fragment, and advances or finishes only when it completes. Only one
 * validation is pending at a time: it is held in validation and disposed on a new tap or on
 * detach.
 */
package com.telmerio.vls.widget.stepper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import io.reactivex.Completable
import io.reactivex.disposables.Disposable

/** A step of a stepper: [id] is the id of its view. */
class Step(val id: Int)

/**
 * onStepChanged follows every showStep, goToStep jumps included; onSteppingFinished comes from
 * nextStep on the last step, which stays shown.
 */
interface Stepper {
    interface OnStepChangedListener {
        fun onStepChanged(step: Step)

        /** Called when the last step has been passed. */
        fun onSteppingFinished()
    }
}

class StepLifecycle {
    enum class Work { VALIDATE }
}

/**
 * Marks a method of the step listener, returning a Completable, that must complete before the
 * stepper leaves the step [step].
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class StepValidation(val step: Int, val work: StepLifecycle.Work)

/**
 * nextStep treats any error of a validation Completable alike, keeping the step, whether it is
 * this type or another.
 */
sealed class StepException : RuntimeException() {
    /** The step's input is not valid: the stepper stays on it. */
    class Validation : StepException()
}

/**
 * Shows one of its child views at a time, each a step, in order. Moving on runs the [StepValidation]
 * method of the current step that the listener has, else that of the fragment shown in the step, if
 * one has it; a failure keeps the step.
 */
class StepperView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * An index among the direct children, not a view id; it starts at the first child.
     */
    private var current = 0
    private var listener: Stepper.OnStepChangedListener? = null
    private var stepViews: List<View> = emptyList()
    /**
     * The pending validation's subscription, null until the first nextStep.
     */
    private var validation: Disposable? = null

    /** The steps' input fields: the one within the shown step takes the focus. */
    fun setStepViews(vararg views: View) {
        stepViews = views.toList()
    }

    fun setOnStepChangedListener(listener: Stepper.OnStepChangedListener) {
        this.listener = listener
    }

    /** Each of [buttons] moves on. */
    fun bindValidateButtons(vararg buttons: Button) = buttons.forEach { it.setOnClickListener { nextStep() } }

    fun getStepView(step: Step): View = findViewById(step.id)

    fun showStep() {
        // Visibility follows child order, so the steps run in the order the children sit in the
        // layout.
        children.forEachIndexed { index, view -> view.isVisible = index == current }
        val shown = getChildAt(current)
        // A field matches when it or one of its ancestors is the shown step; the first match in
        // setStepViews order gets focus, and none does if nothing matches.
        stepViews.firstOrNull { field -> generateSequence(field) { it.parent as? View }.any { it === shown } }?.requestFocus()
        listener?.onStepChanged(Step(shown.id))
    }

    fun goToStep(@IdRes id: Int) {
        // findViewById searches the whole tree but indexOfChild matches direct children only, so
        // id must be that of a step view itself.
        current = indexOfChild(findViewById(id))
        showStep()
    }

    fun nextStep() {
        // Dropping the previous subscription means a second tap while a validation is pending
        // cancels the first, so one success moves by one step.
        validation?.dispose()
        // The empty error handler keeps the step on any failure and keeps RxJava from reporting
        // the error as unhandled.
        validation = validate(getChildAt(current).id).subscribe({
            // On the last step current does not move; only the listener hears of the end. Example:
            // with 3 children, a success at index 2 finishes, while one at index 1 moves to 2.
            if (current == childCount - 1) {
                listener?.onSteppingFinished()
            } else {
                current++
                showStep()
            }
        }, {})
    }

    private fun validate(step: Int): Completable {
        // The fragment is looked for on the step's first child, not the step view itself; a step
        // that is not a ViewGroup gives none.
        val shown = (findViewById<View>(step) as? ViewGroup)?.getChildAt(0)
        // findFragment throws when the view belongs to no fragment; runCatching turns that into
        // null.
        val fragment = shown?.let { runCatching { FragmentManager.findFragment<Fragment>(it) }.getOrNull() }
        // The listener is asked first; the fragment is searched only when the listener has no
        // matching method.
        for (target in listOfNotNull(listener, fragment)) {
            // javaClass.methods lists public methods, inherited ones included, and getAnnotation
            // needs the runtime retention StepValidation has; the step value is compared with the
            // step view's id.
            val method = target.javaClass.methods.firstOrNull {
                it.getAnnotation(StepValidation::class.java)?.let { v -> v.step == step && v.work == StepLifecycle.Work.VALIDATE } == true
            } ?: continue
            // invoke passes no arguments, so the method must take none, and its return value must
            // be a Completable for this cast.
            return method.invoke(target) as Completable
        }
        // With no validator on either target the step always passes.
        return Completable.complete()
    }

    override fun onDetachedFromWindow() {
        // Disposing here stops a pending validation from moving steps or calling the listener once
        // the view has left the window.
        validation?.dispose()
        super.onDetachedFromWindow()
    }
}
