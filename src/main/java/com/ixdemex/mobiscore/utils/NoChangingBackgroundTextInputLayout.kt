/*
 * setError lets TextInputLayout apply its error handling first and only then clears the
 * background's colour filter, so the tint super sets is removed; with no EditText or no background
 * nothing happens.
 */
package com.ixdemex.mobiscore.utils

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout

/** A TextInputLayout that leaves its EditText's background untinted when an error is set. */
class NoChangingBackgroundTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextInputLayout(context, attrs) {

    override fun setError(errorText: CharSequence?) {
        super.setError(errorText)
        editText?.background?.clearColorFilter()
    }
}
