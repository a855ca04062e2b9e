/*
 * A text input that formats typed text through a MaskTextWatcher built from a mask string, which
 * can be set in code or from the met_mask XML attribute. Setting mask replaces any previous
 * watcher, and getRawText asks the current watcher to strip the formatting.
 */
package pt.talvenor.bravon.kit.ui.components

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.editTextMask.MaskTextWatcher

open class MaskEditText : TextInputEditText {

    var maskTextWatcher: MaskTextWatcher? = null

    var mask: String? = null
    set(value) {
        field = value
        // The old watcher is detached first so two masks never format the same text; a null or
        // empty mask leaves no watcher.
        removeTextChangedListener(maskTextWatcher)
        if(value.isNullOrEmpty()) {
            maskTextWatcher = null
        } else {
            maskTextWatcher = MaskTextWatcher(this, value)
            addTextChangedListener(maskTextWatcher)
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.MaskEditText)
            // Assigning through the property setter attaches the watcher; the one-argument
            // constructor skips this, so its mask starts null.
            mask = attributes.getString(R.styleable.MaskEditText_met_mask)
            attributes.recycle()
        }
    }

    /**
     * Returns the text with the mask removed, or the displayed text when no watcher is
     * attached.
     */
    fun getRawText(): String {
        val text = this.text

        val unformatted = maskTextWatcher?.unformat(text)
        return unformatted ?: text.toString()
    }

}
