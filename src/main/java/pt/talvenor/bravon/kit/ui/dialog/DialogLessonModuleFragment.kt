/*
 * Shows a small popup card for one lesson module, placed near a view the user tapped. The caller
 * passes the tapped view's x, y, width and height. onCreate reads them back from the arguments,
 * and onViewCreated uses them to place the window and size a connector line that points at the
 * view. onViewCreated then fills in the name, description, duration, thumbnail and a status or
 * trophy look. A tap on the card is passed to the listener, which is not kept in the arguments.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.androidquery.AQuery
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.AppTextView

/**
 * Acts as its own click listener, so taps on the card reach onClick below.
 */
class DialogLessonModuleFragment : DialogFragment(), View.OnClickListener {

    /**
     * These fields are filled by parseBundle during onCreate and read by onViewCreated; posX and
     * viewWidth together give the horizontal centre of the tapped view.
     */
    var module: LessonModule? = null
    var posY: Int = 0
    var posX: Int = 0
    var viewWidth: Int = 0
    var viewHeight: Int = 0
    var listener: DialogLessonModuleFragmentProtocol? = null

    /**
     * These views are bound in onViewCreated; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var content : ConstraintLayout
    lateinit var line : ConstraintLayout
    lateinit var status : ImageView
    lateinit var lessonName : AppTextView
    lateinit var time : AppTextView
    lateinit var duration : AppTextView
    lateinit var lessonImage: ImageView
    lateinit var trophyImage: ImageView
    lateinit var cardView2 : CardView

    companion object {

        val TAG = DialogLessonModuleFragment::class.java.name

        private const val IS_CANCELABLE = "DialogLessonModuleFragment.IS_CANCELABLE"
        private const val MODULE = "DialogLessonModuleFragment.MODULE"
        private const val POS_Y = "DialogLessonModuleFragment.Y"
        private const val POS_X = "DialogLessonModuleFragment.X"
        private const val WIDTH = "DialogLessonModuleFragment.WIDTH"
        private const val HEIGHT = "DialogLessonModuleFragment.HEIGHT"

        /**
         * Builds the fragment with newInstance and shows it at once under the tag "loading"; the
         * fragment is returned so the caller can keep a reference to it.
         */
        fun showInstance(fragmentManager: FragmentManager, isCancelable: Boolean, module: LessonModule, x: Int, y: Int, viewWidth: Int, viewHeight: Int, listener: DialogLessonModuleFragmentProtocol) : DialogLessonModuleFragment {

            val fragment = newInstance(isCancelable, module, x, y, viewWidth, viewHeight, listener)
            fragment.show(fragmentManager, "loading")

            return fragment
        }

        /**
         * Puts the position, the size and the module (as a Parcelable) into the arguments, so they
         * come back after the fragment is recreated.
         */
        fun newInstance(isCancelable: Boolean, module: LessonModule, x: Int, y: Int, viewWidth: Int, viewHeight: Int, listener: DialogLessonModuleFragmentProtocol) : DialogLessonModuleFragment {

            val args = Bundle()
            args.putBoolean(IS_CANCELABLE, true)
            args.putInt(POS_X, x)
            args.putInt(POS_Y, y)
            args.putInt(WIDTH, viewWidth)
            args.putInt(HEIGHT, viewHeight)
            args.putParcelable(MODULE, module)
            val dialogLessonFragment = DialogLessonModuleFragment()
            // The listener is kept only as a field, not in the arguments bundle; onCreate takes it
            // back from the parent fragment after a recreation.
            dialogLessonFragment.setDialogListener(listener)
            dialogLessonFragment.arguments = args

            return dialogLessonFragment
        }
    }

    private fun setDialogListener(dialogListener: DialogLessonModuleFragmentProtocol?) {
        this.listener = dialogListener
    }

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        // Recreated from saved state, the dialog takes back the screen that shows it as listener.
        if (listener == null) listener = parentFragment as? DialogLessonModuleFragmentProtocol

        // Arguments are read first and saved state second, so any key present in
        // savedInstanceState overrides the argument value.
        parseBundle(arguments)
        parseBundle(saveInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_dialog_lesson_module, container, false)
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets a touch outside the card dismiss the dialog.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Clearing the dim flag leaves the screen behind the dialog at full brightness.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // With FLAG_NOT_TOUCH_MODAL, touches outside the window go to the windows behind it
        // instead of being consumed here.
        dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)

        content = view.findViewById(R.id.content)
        line = view.findViewById(R.id.line)
        status = view.findViewById(R.id.status)
        lessonName = view.findViewById(R.id.lessonName)
        time = view.findViewById(R.id.time)
        duration = view.findViewById(R.id.duration)
        lessonImage = view.findViewById(R.id.lessonImage)
        trophyImage = view.findViewById(R.id.trophyImage)
        cardView2 = view.findViewById(R.id.cardView2)

        content.setOnClickListener(this)

        // Reads the screen width in pixels; the cast throws if the fragment has no context.
        val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val screenWidth = outMetrics.widthPixels

        val params = dialog?.window?.attributes
        // With START or TOP gravity, params.x and params.y are offsets from the top-left corner.
        params?.gravity = Gravity.START or Gravity.TOP

        val iconPosX = posX + (viewWidth / 2)
        // 360dp is the card width assumed for horizontal placement; each value is converted to
        // pixels with the display density.
        val marginDialog = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360.0f, outMetrics)
        val paddingTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56.0f, outMetrics)
        val paddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, outMetrics)

        // Places the window above the tapped view; at density 2, posY 800 gives 800 − 112 − 32 =
        // 656.
        params?.y = (posY - paddingTop - paddingLeft).toInt()

        val layoutLine = line.layoutParams as ViewGroup.MarginLayoutParams
        // Stretches the line from the card down towards the view; with the numbers above, 800 −
        // (656 + 112) − 7 = 25 px.
        layoutLine.height = (posY - ((params?.y ?: 0) + paddingTop)).toInt() - 7
        line.layoutParams = layoutLine

        // Place the dialog centred over the icon, clamped to the screen edges, and point the line at the icon
        if (iconPosX > marginDialog / 2 && iconPosX < screenWidth - (marginDialog / 2)) {
            // Centred case: at density 2 with screenWidth 1080, posX 400 and viewWidth 100,
            // iconPosX is 450, dialogX is 450 − 360 = 90 and the line margin is 360.
            val dialogX = iconPosX - marginDialog / 2
            params?.x = dialogX.toInt()
            layoutLine.setMargins((iconPosX - dialogX.toInt()), 0, 0, 0)
        } else if (iconPosX < marginDialog / 2) {
            // Near the left edge the card sits 16dp in and the line moves left by the same amount.
            // When iconPosX equals either bound exactly, no branch runs and x and the line margin
            // keep their earlier values.
            params?.x = paddingLeft.toInt()
            layoutLine.setMargins((iconPosX - paddingLeft.toInt()), 0, 0, 0)
        } else if (iconPosX > (screenWidth - (marginDialog / 2))) {
            // Near the right edge the card ends 16dp from the edge; with width 1080 at density 2,
            // dialogX is 1080 − (720 + 32) = 328 and the margin is iconPosX − 328.
            val dialogX = screenWidth - (marginDialog + paddingLeft)
            params?.x = dialogX.toInt()
            layoutLine.setMargins((iconPosX - dialogX.toInt()), 0, 0, 0)
        }

        lessonName.text = module?.name

        // INVISIBLE rather than GONE, so the layout keeps the same space whether or not there is a
        // description.
        if (module?.description != null) {
            duration.visibility = View.VISIBLE
            duration.text = module?.description
        } else {
            duration.visibility = View.INVISIBLE
        }

        // Divides duration by 1000, then 60, then 60 to give hours, for example 5,400,000 → 1.5; a
        // null duration gives 0.
        time.text = getString(R.string.duration, (module?.duration ?: 0.0) / 1000 / 60.0 / 60.0)

        val aqueryImg = AQuery(context)
        // A null thumbnail becomes an empty string, which makes setImageView show the default
        // drawable.
        val imageURL = module?.image?.thumb ?: ""

        this.setImageView(aqueryImg.recycle(lessonImage), lessonImage, imageURL, R.drawable.ic_no_user_image)

        // A null status becomes an empty string, which matches no locked key and so gets the
        // unlocked look.
        setStatus(module?.status ?: "",  module?.type == LessonModule.TYPE.TROPHY.key)

        // A missing level defaults to 1 before the trophy icon is chosen.
        if (module?.type == LessonModule.TYPE.TROPHY.key) setTrophy(module?.level ?: 1)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // A null module is sent to the listener as a new empty LessonModule rather than
            // skipped.
            R.id.content -> listener?.onDialogClick(module ?: LessonModule())
        }

    }

    /**
     * Loads the URL into the view through AQuery, with memory and file caching and defaultImage as
     * fallback. A null or empty URL sets defaultImage directly, and a null view does nothing.
     */
    private fun setImageView(aqueryImg: AQuery, imageView: ImageView?, url: String?, defaultImage: Int) {
        if (imageView == null) return
        val imageURL = if (url.isNullOrEmpty()) "" else url

        if (imageURL.isNotEmpty()) {
            aqueryImg.id(imageView).image(imageURL, true, true, (imageView.width), defaultImage, null, -2)
        } else {
            imageView.setImageDrawable(ResourcesCompat.getDrawable(resources, defaultImage, null))
        }
    }

    /**
     * A trophy shows only trophyImage, with the status icon and cardView2 hidden; a lesson shows
     * the reverse. In both cases only the LOCKED key picks the locked background and line colour,
     * and every other status gets the unlocked look.
     */
    private fun setStatus(status: String, isTrophy: Boolean) {

        if(isTrophy) {
            this.status.visibility = View.INVISIBLE
            this.trophyImage.visibility = View.VISIBLE
            this.cardView2.visibility = View.INVISIBLE

            if (status == LessonModule.STATUS.LOCKED.key) {
                this.content.background  = ContextCompat.getDrawable(context!!, R.drawable.background_elearning_trophy_locked)
                this.line.setBackgroundColor(ContextCompat.getColor(context!!, R.color.light_gray))
            } else {
                this.content.background = ContextCompat.getDrawable(context!!, R.drawable.background_elearning_trophy_unlocked)
                this.line.setBackgroundColor(ContextCompat.getColor(context!!, R.color.elearning_yellow))
            }
        } else {

            this.status.visibility = View.VISIBLE
            this.trophyImage.visibility = View.INVISIBLE
            this.cardView2.visibility = View.VISIBLE

            if (status == LessonModule.STATUS.LOCKED.key) {
                // Clears any tint so the lock icon keeps its own colours.
                ImageViewCompat.setImageTintList(this.status, null)
                this.status.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_locked))
                this.content.background  = ContextCompat.getDrawable(context!!, R.drawable.background_elearning_locked)
                this.line.setBackgroundColor(ContextCompat.getColor(context!!, R.color.elearning_locked))
            } else {
                // Tints the arrow white with SRC_IN, which keeps the arrow's shape and replaces
                // its colours.
                this.status.setColorFilter(ContextCompat.getColor(context!!, R.color.text_color_white),
                    PorterDuff.Mode.SRC_IN)
                this.status.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_arrow_next))
                this.content.background = ContextCompat.getDrawable(context!!, R.drawable.background_elearning_unlocked)
                this.line.setBackgroundColor(ContextCompat.getColor(context!!, R.color.elearning_lesson_dialog_background))
            }
        }
    }

    /**
     * Only the professional, master and expert ids get their own icons; any other level, the
     * default of 1 included unless it equals one of those ids, shows the guru icon.
     */
    private fun setTrophy(level: Int) {
        if (level == LessonModule.LEVEL.PROFESSIONAL.id) {
            trophyImage.setImageDrawable(ResourcesCompat.getDrawable(context!!.resources, R.drawable.ic_professional, null))
        } else if (level == LessonModule.LEVEL.MASTER.id) {
            trophyImage.setImageDrawable(ResourcesCompat.getDrawable(context!!.resources, R.drawable.ic_master, null))
        } else if (level == LessonModule.LEVEL.EXPERT.id) {
            trophyImage.setImageDrawable(ResourcesCompat.getDrawable(context!!.resources, R.drawable.ic_expert, null))
        } else {
            trophyImage.setImageDrawable(ResourcesCompat.getDrawable(context!!.resources, R.drawable.ic_guru, null))
        }
    }

    /**
     * Callback for taps on the card; onCreate also takes it from a parent fragment that implements
     * it.
     */
    interface DialogLessonModuleFragmentProtocol {

        fun onDialogClick(module: LessonModule)
    }

    /**
     * Only keys present in the bundle overwrite the fields, and a null bundle changes nothing;
     * IS_CANCELABLE sets the DialogFragment's own cancelable flag.
     */
    private fun parseBundle(bundle: Bundle?) {

        if (bundle == null) return
        if (bundle.containsKey(IS_CANCELABLE)) isCancelable = bundle.getBoolean(IS_CANCELABLE)
        if (bundle.containsKey(MODULE)) {
            module = bundle.getParcelable(MODULE)
        }

        if (bundle.containsKey(POS_Y)) posY = bundle.getInt(POS_Y)
        if (bundle.containsKey(POS_X)) posX = bundle.getInt(POS_X)
        if (bundle.containsKey(WIDTH)) viewWidth = bundle.getInt(WIDTH)
        if (bundle.containsKey(HEIGHT)) viewHeight = bundle.getInt(HEIGHT)
    }
}
