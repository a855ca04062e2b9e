/*
 * Shows a long-duration Material snackbar on a given view in one of three colour schemes: error,
 * warning or success. Each public method runs the message through StringEmoji.convert and adds a
 * newline before and after it. It then builds the snackbar and passes it to the private
 * ColoredSnackbar object, which paints the background, turns the text white and centres it, then
 * returns the same instance so it can be shown. A null view makes every call do nothing.
 */
package pt.talvenor.bravon.kit.ui.components

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.StringEmoji

object PopupSnackBar {

    /**
     * Works like snackBarError, but the message comes from the ERROR_NO_INTERNET string resource.
     */
    fun snackBarNoInternet(view: View?) {
        view?.apply {
            val snackbar = Snackbar.make(this, "\n" + StringEmoji.convert(context.getString(R.string.ERROR_NO_INTERNET)) + "\n", Snackbar.LENGTH_LONG)
            ColoredSnackbar.error(snackbar).show()
        }
    }

    fun snackBarError(view: View?, text: String) {
        view?.apply {
            val snackbar = Snackbar.make(this, "\n" + StringEmoji.convert(text) + "\n", Snackbar.LENGTH_LONG)
            ColoredSnackbar.error(snackbar).show()
        }
    }

    fun snackBarWarning(view: View?, text: String) {
        view?.apply {
            val snackbar = Snackbar.make(this, "\n" + StringEmoji.convert(text) + "\n", Snackbar.LENGTH_LONG)
            ColoredSnackbar.warning(snackbar).show()
        }
    }

    fun snackBarSuccessful(view: View?, text: String) {
        view?.apply {
            val snackbar = Snackbar.make(this, "\n" + StringEmoji.convert(text) + "\n", Snackbar.LENGTH_LONG)
            ColoredSnackbar.successful(snackbar).show()
        }
    }

    private object ColoredSnackbar {

        /**
         * These hex literals exceed Int.MAX_VALUE, so Kotlin types them as Long; toInt keeps the
         * same 32 bits for use as a colour int.
         */
        private val error = 0xFFF44336.toInt()
        private val successful = 0xFF4CAF50.toInt()
        private val warning = 0xFFFFC107.toInt()

        private fun getSnackBarLayout(snackbar: Snackbar?): View? = snackbar?.view

        private fun colorSnackBar(snackbar: Snackbar, colorId: Int): Snackbar {
            getSnackBarLayout(snackbar)!!.apply {
                setBackgroundColor(colorId.toInt().run { this })
                // snackbar_text is the message view inside the Material snackbar layout; allowing
                // up to five lines leaves room for the padding newlines and longer messages.
                findViewById<TextView>(com.google.android.material.R.id.snackbar_text).apply {
                    setTextColor(ContextCompat.getColor(context, R.color.text_color_white))
                    isSingleLine = false
                    maxLines = 5
                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                }
            }
            return snackbar
        }

        internal fun successful(snackbar: Snackbar): Snackbar = colorSnackBar(snackbar, successful.toInt().run { this })
        internal fun warning(snackbar: Snackbar): Snackbar = colorSnackBar(snackbar, warning.toInt().run { this })
        fun error(snackbar: Snackbar): Snackbar = colorSnackBar(snackbar, error.toInt().run { this })
    }
}
