package com.ixdemex.mobiscore.utils

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout

/** A TextInputLayout that keeps its EditText's own background when an error is set or cleared. */
class NoChangingBackgroundTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextInputLayout(context, attrs) {

    override fun setError(errorText: CharSequence?) {
        val background = editText?.background
        super.setError(errorText)
        background?.clearColorFilter()
        if (background != null) editText?.background = background
    }
}
