package com.telmerio.vls.widget.stepper

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import io.reactivex.Completable
import steps.StepWork

/**
 * Shows one step of a flow at a time. A validate button runs the shown step's VALIDATE work (its
 * method annotated with [StepWork]); the next step shows once that work completes, and a failed
 * work keeps the step.
 */
class StepperView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private lateinit var fragments: FragmentManager
    private var steps: List<Fragment> = emptyList()

    var position = 0
        private set

    fun setSteps(manager: FragmentManager, steps: List<Fragment>) {
        fragments = manager
        this.steps = steps
        show(0)
    }

    private fun show(index: Int) {
        position = index
        fragments.beginTransaction().replace(id, steps[index]).commitNow()
    }

    fun bindValidateButtons(vararg buttons: Button) {
        buttons.forEach { it.setOnClickListener { validate() } }
    }

    fun validate() {
        val step = steps[position]
        val work = step.javaClass.methods.first { it.getAnnotation(StepWork::class.java)?.work == StepLifecycle.Work.VALIDATE }
        (work.invoke(step) as Completable).subscribe({ if (position + 1 < steps.size) show(position + 1) }, {})
    }
}
