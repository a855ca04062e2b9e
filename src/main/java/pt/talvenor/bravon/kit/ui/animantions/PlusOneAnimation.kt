package pt.talvenor.bravon.kit.ui.animantions

import android.app.Activity
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import pt.talvenor.bravon.kit.R

/**
 * +1 animation rising above a target view.
 */

class PlusOneAnimation(private val parent: ViewGroup, private val textLayout: RelativeLayout,
                       private val plusOne: TextView) : Animation(), Animation.AnimationListener {
    /**
     * Registering itself as listener lets onAnimationEnd remove the container once the animation
     * finishes.
     */
    init {
        this.setAnimationListener(this)
    }

    private val yStart: Float = yPosStart
    private val yEnd: Float = yPosEnd

    /**
     * The top margin moves linearly from yPosStart to yPosEnd. For example, with start 300 and end
     * 200, the margin is 250 at interpolatedTime 0.5.
     */
    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val plusOneParams = plusOne.layoutParams as RelativeLayout.LayoutParams
        plusOneParams.topMargin =
            Math.round((yEnd - yStart) * interpolatedTime + yStart)
        plusOne.layoutParams = plusOneParams

        // Alpha fades from 1.0 to 0.1, so the text never becomes fully transparent.
        plusOne.alpha = 1.0f - interpolatedTime * 0.9f
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
    }

    override fun setAnimationListener(listener: Animation.AnimationListener) {
        super.setAnimationListener(listener)
    }

    override fun onAnimationStart(animation: Animation) {

    }

    override fun onAnimationEnd(animation: Animation) {
        // Without this removal, every +1 would leave its container attached to the window root.
        parent.removeView(textLayout)
    }

    override fun onAnimationRepeat(animation: Animation) {

    }

    companion object {
        private val textSizeStart = 20.0f
        private val textSizeFinal = 22.0f
        /**
         * These live in the companion; each instance copies the values set by the init call that
         * created it.
         */
        private var yPosStart: Float = 0.toFloat()
        private var yPosEnd: Float = 0.toFloat()

        /**
         * A null activity throws at the !! below. The target view should already be laid out, or
         * its size and location read as zero.
         */
        fun init(activity: Activity?, targetView: View) {
            val ctx = activity!!.applicationContext
            val topView = activity.window.decorView.rootView as ViewGroup

            // Get the location of the target view on screen
            val loc = IntArray(2)
            // Screen coordinates are used directly as margins inside the container added to the
            // root view.
            targetView.getLocationOnScreen(loc)
            val viewWidth = targetView.width
            val viewHeight = targetView.height
            val viewLeft = loc[0]
            val viewTop = loc[1]

            // Layout CONTAINER to hold the +1 TextView
            val textLayout = RelativeLayout(ctx)
            // Set container's gravity
            textLayout.gravity = Gravity.FILL_HORIZONTAL

            // Layout parameters for the +1 TextView inside the container
            var plusOneParams =
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)

            // Starting point (Y) of the animation in the main coordinate system
            PlusOneAnimation.yPosStart = (viewTop - viewHeight / 2).toFloat()
            // Finishing point (Y) of the animation in the main coordinate system
            PlusOneAnimation.yPosEnd = PlusOneAnimation.yPosStart - ctx.resources.getDimension(
                R.dimen.plus_one_animation_shift 			)

            // X position of the starting point of the animation
            plusOneParams.leftMargin = viewLeft + viewWidth / 3
            // Y position of the starting point of the animation
            plusOneParams.topMargin = Math.round(PlusOneAnimation.yPosStart)

            // Create the +1 TextView
            val plusOne = TextView(ctx)
            plusOne.text = "+1"
            // The plain float setter takes the size in sp.
            plusOne.textSize = PlusOneAnimation.textSizeStart
            plusOne.setTypeface(null, Typeface.BOLD)
            plusOne.setTextColor(ResourcesCompat.getColor(ctx.resources, R.color.text_color_white, null))

            // Add TextView to the container layout
            textLayout.addView(plusOne, 0, plusOneParams)

            // Create and run the animation
            val anim = PlusOneAnimation(topView, textLayout, plusOne)
            // The rise and fade last 500 ms.
            anim.duration = 500
            // View animations begin on the view's next draw, so starting before the container is
            // attached still plays from the start.
            plusOne.startAnimation(anim)

            // Add the container layout to the main activity window
            topView.addView(textLayout)
        }
    }
}
