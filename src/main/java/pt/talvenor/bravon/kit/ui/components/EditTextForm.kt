/*
 * Extends an app-compat edit text with two custom drawable states, error and validated, so
 * state-list drawables and colors can react to them. Each setter changes its flag only when the
 * value differs and then asks the view to rebuild its state. That rebuild runs through
 * onCreateDrawableState, which merges at most one extra state.
 */
package pt.talvenor.bravon.kit.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import pt.talvenor.bravon.kit.R

open class EditTextForm : AppCompatEditText {

    private var mStateError = false
    private var mStateValidated = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // When both flags are true, validated wins and the error state is not added; one extra
        // slot is reserved in the array for the merged state.
        if(mStateValidated || mStateError) {
            val drawableState = super.onCreateDrawableState(extraSpace + 1)
            val incState = if(mStateValidated) STATE_VALIDATED else STATE_ERROR
            View.mergeDrawableStates(drawableState, incState)
            return drawableState
        } else {
            return super.onCreateDrawableState(extraSpace)
        }

    }

    fun setStateError(stateError: Boolean) {
        if (mStateError != stateError) {
            mStateError = stateError
            refreshDrawableState()
        }
    }

    fun setStateValidated(isValid: Boolean) {
        if (mStateValidated != isValid) {
            mStateValidated = isValid
            refreshDrawableState()
        }
    }

    companion object {
        private val STATE_ERROR = intArrayOf(R.attr.state_error)
        private val STATE_VALIDATED = intArrayOf(R.attr.state_validated)
    }

}
