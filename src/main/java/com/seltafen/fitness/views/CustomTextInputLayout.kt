package com.seltafen.fitness.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout

/**
 * TextInputLayout whose error text is removed, with the space it took, as soon as the error is
 * cleared.
 */
class CustomTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.textInputStyle
) : TextInputLayout(context, attrs, defStyleAttr) {

    override fun setError(errorText: CharSequence?) {
        super.setError(errorText)
        // Turning errors off frees the space reserved below the field. Setting a non-empty error
        // enables it again.
        if (errorText.isNullOrEmpty()) isErrorEnabled = false
    }
}
