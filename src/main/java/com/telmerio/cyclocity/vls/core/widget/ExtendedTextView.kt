package com.telmerio.cyclocity.vls.core.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The app's text view; screens use it as a text link.
 */
class ExtendedTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
