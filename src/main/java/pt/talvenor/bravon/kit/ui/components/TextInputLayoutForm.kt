/*
 * Extends TextInputLayout so that error and validation changes are copied to its inner field when
 * that field is an EditTextForm; any other field type is left untouched.
 */
package pt.talvenor.bravon.kit.ui.components

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.textfield.TextInputLayout

open class TextInputLayoutForm : TextInputLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setErrorEnabled(enabled: Boolean) {
        super.setErrorEnabled(enabled)

        (editText as? EditTextForm)?.setStateError(enabled)
    }

    /**
     * A null error counts as cleared and takes the field out of its error state; any non-null
     * text, even an empty one, puts it in.
     */
    override fun setError(error: CharSequence?) {
        super.setError(error)

        (editText as? EditTextForm)?.setStateError(error != null)
    }

    fun setValidated(isValid: Boolean) {
        (editText as? EditTextForm)?.setStateValidated(isValid)
    }

    /**
     * JvmName renames the accessors because the default JVM setter name would clash with the
     * setValidated method above; setting the value also passes it to the field.
     */
    var validated: Boolean = false
        @JvmName("validatedValue") get
        @JvmName("validatedSet") set(value) { field = value; setValidated(value) }

    var isValidated: Boolean
        @JvmName("isValidatedValue") get() = validated
        @JvmName("isValidatedSet") set(value) { validated = value }
}
