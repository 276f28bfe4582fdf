/*
 * Lays a field, an action button and a progress bar out in one horizontal row, and the field's
 * zero width with weight 1 gives it all the width the other two leave. The field's hint and input
 * type come from the layout's android attributes, read once at inflation. Screens reach the field
 * through editText and text, and drive the button, the password masking, the error tint and the
 * loading mark through the methods.
 */
package com.telmerio.cyclocity.vls.core.widget

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.telmerio.vls.bruxelles.R

/**
 * A text field (android:hint and android:inputType as given) with an action button beside it,
 * shown once a listener is set, a loading mark and an error state.
 */
class InputText(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val editText = EditText(context)
    private val action = Button(context)
    private val loading = ProgressBar(context)

    init {
        // Indexes 0 and 1 below follow the order of this array; without android:inputType the
        // field falls back to plain text.
        val values = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint, android.R.attr.inputType))
        editText.hint = values.getText(0)
        editText.inputType = values.getInt(1, InputType.TYPE_CLASS_TEXT)
        // recycle hands the TypedArray back to the framework, so it must not be read after this.
        values.recycle()
        action.setText(R.string.input_action)
        // The button stays hidden until setOnActionClickListener is called;
        // setOnActionLongClickListener alone does not show it.
        action.isVisible = false
        loading.isVisible = false
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(action)
        addView(loading)
    }

    val text: String
        get() = editText.text.toString()

    fun setValue(value: String?) {
        editText.setText(value)
    }

    fun setHint(hint: CharSequence) {
        editText.hint = hint
    }

    fun clearText() {
        editText.setText("")
    }

    /** [requestFocus]: the click also puts the focus in the field. */
    fun setOnActionClickListener(listener: (View) -> Unit, requestFocus: Boolean) {
        action.isVisible = true
        action.setOnClickListener {
            if (requestFocus) editText.requestFocus()
            listener(it)
        }
    }

    fun setOnActionLongClickListener(listener: (View) -> Boolean, requestFocus: Boolean) {
        action.setOnLongClickListener {
            if (requestFocus) editText.requestFocus()
            listener(it)
        }
    }

    /**
     * Masks the text when it is unmasked, and unmasks it otherwise; a null transformation shows
     * the plain text.
     */
    fun togglePasswordVisibility() {
        editText.transformationMethod =
            if (editText.transformationMethod is PasswordTransformationMethod) null else PasswordTransformationMethod.getInstance()
    }

    fun hidePassword() {
        editText.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    fun showError() {
        // clearError sets the tint back to null, which drops this error color.
        editText.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.error))
    }

    fun clearError() {
        editText.backgroundTintList = null
    }

    fun showLoading() {
        loading.isVisible = true
    }

    fun hideLoading() {
        loading.isVisible = false
    }
}
