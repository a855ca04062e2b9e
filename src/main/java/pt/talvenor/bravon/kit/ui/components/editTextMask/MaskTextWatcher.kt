package pt.talvenor.bravon.kit.ui.components.editTextMask

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps an edit text in the shape of a mask: each '#' takes the next typed character, every other
 * mask character is put in as it stands. With mask "(###) ###", typing "123456" shows
 * "(123) 456". Characters past the mask's end are dropped.
 */
open class MaskTextWatcher(private val editText: EditText, private val mask: String) : TextWatcher {

    private var isUpdating = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (isUpdating || s == null) return
        val formatted = format(unformat(s) ?: "")
        if (formatted != s.toString()) {
            isUpdating = true
            s.replace(0, s.length, formatted)
            isUpdating = false
            editText.setSelection(editText.text?.length ?: 0)
        }
    }

    /**
     * The typed characters alone: mask separators are taken out wherever they stand (an edit in
     * the middle shifts them), mask letters and digits only at their own places, so "(123) 456"
     * gives "123456". Null for null text.
     */
    fun unformat(text: CharSequence?): String? {
        if (text == null) return null
        val raw = StringBuilder()
        val separators = mask.filter { it != PLACEHOLDER && !it.isLetterOrDigit() }
        for (i in text.indices) {
            val maskChar = if (i < mask.length) mask[i] else PLACEHOLDER
            if (text[i] !in separators && (maskChar == PLACEHOLDER || text[i] != maskChar)) raw.append(text[i])
        }
        return raw.toString()
    }

    private fun format(raw: String): String {
        val out = StringBuilder()
        var next = 0
        for (maskChar in mask) {
            if (next >= raw.length) break
            if (maskChar == PLACEHOLDER) out.append(raw[next++]) else out.append(maskChar)
        }
        return out.toString()
    }

    companion object {
        private const val PLACEHOLDER = '#'
    }
}
