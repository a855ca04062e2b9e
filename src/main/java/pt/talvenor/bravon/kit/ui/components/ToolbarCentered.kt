/*
 * A Toolbar that draws its title in its own TextView child, centred across the toolbar's full
 * width, in place of the built-in title. Every constructor creates that view, styles it from the
 * titleTextAppearance attribute and adds it as a child. onLayout moves it after each layout pass,
 * and the setTitle overrides and setTitleAplha change only that view.
 */
package pt.talvenor.bravon.kit.ui.components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.R
import androidx.appcompat.widget.Toolbar

open class ToolbarCentered : Toolbar {

    private var titleView: TextView? = null

    constructor(context: Context) : super(context) {
        initTitle(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initTitle(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initTitle(context, attrs, defStyleAttr)
    }

    private fun initTitle(context: Context?, attrs: AttributeSet?, styleAttr: Int) {
        titleView = TextView(getContext())
        var styleId = 0

        // Looks up titleTextAppearance from the XML attributes, the default style attribute and
        // the theme; getResourceId returns 0 when none is found, and the styling below is then
        // skipped.
        val attributes: TypedArray? = context?.theme?.obtainStyledAttributes(attrs, intArrayOf(R.attr.titleTextAppearance), styleAttr, 0)
        try {
            styleId = attributes?.getResourceId(0, 0) ?: 0
        } finally {
            attributes?.recycle()
        }
        if (styleId > 0) {
            titleView?.setTextAppearance(context, styleId)
        }

        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Centres on the toolbar's width and ignores navigation or menu items; for a 1080 px
        // toolbar and a 300 px title, x is 390.
        titleView?.x = ((width - (titleView?.width ?: 0)) / 2).toFloat()
    }

    override fun setTitle(resId: Int) {
        titleView?.setText(resId)
    }

    override fun setTitle(title: CharSequence) {
        titleView?.text = title
    }

    fun setTitleAplha(alpha: Float) {
        titleView?.apply {
            this.alpha = alpha
        }
    }
}
