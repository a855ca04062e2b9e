/*
 * Shows a modal dialog with a user's name and avatar and a set of action buttons, and reports the
 * tapped action to a listener the caller supplies. Callers build it through newInstance or
 * showInstance, which put the user and the tips flag into the arguments bundle and attach the
 * listener directly. onCreate reads the bundle back into fields, and onViewCreated binds the views
 * from those fields. Each tap dismisses the dialog first, then calls the matching listener method
 * with the user if there is one.
 */
package pt.talvenor.bravon.kit.ui.dialog.users

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.androidquery.AQuery
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.tools.views.CircleImageView

class DialogUserMoreOptionsFragment : DialogFragment(), View.OnClickListener {

    /**
     * These are assigned in onViewCreated, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var closePopup: ImageView
    lateinit var userName: TextView
    lateinit var userImage: CircleImageView
    lateinit var offerTipButton: View

    /**
     * This is only read, so setCancelable always receives false.
     */
    private var isCancelableView = false
    /**
     * The listener is held only in this field and not in the arguments, so a fragment the system
     * recreates has no listener, and taps then only dismiss.
     */
    private var mOnDialogUserMoreOptionsListener: OnDialogUserMoreOptionsListener? = null

    private var user: User? = null
    private var showTips: Boolean = false

    companion object {
        val TAG: String = DialogUserMoreOptionsFragment::class.java.name
        private const val USER = "DialogUserMoreOptionsFragment.USER"
        private const val SHOW_TIPS = "DialogUserMoreOptionsFragment.SHOW_TIPS"

        /**
         * Works like newInstance and also shows the dialog, returning the fragment so the caller
         * can dismiss it later.
         */
        fun showInstance(
            fragmentManager: FragmentManager, user: User?,
            showTips: Boolean, listener: OnDialogUserMoreOptionsListener
        ): DialogUserMoreOptionsFragment {
            val fragment = newInstance(user, showTips, listener)
            fragment.show(fragmentManager, "loading")
            return fragment
        }

        fun newInstance(
            user: User?, showTips: Boolean,
            listener: OnDialogUserMoreOptionsListener
        ): DialogUserMoreOptionsFragment {
            val bundle = Bundle()
            // A null user is stored as is, so the user field stays null after parsing.
            bundle.putParcelable(USER, user)
            bundle.putBoolean(SHOW_TIPS, showTips)

            val fragment = DialogUserMoreOptionsFragment()
            fragment.setOnDialogUserMoreOptionsListener(listener)
            fragment.arguments = bundle

            return fragment
        }
    }

    private fun setOnDialogUserMoreOptionsListener(mOnDialogUserMoreOptionsListener: OnDialogUserMoreOptionsListener?) {
        this.mOnDialogUserMoreOptionsListener = mOnDialogUserMoreOptionsListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read first and saved state second, so a key found in both takes its value
        // from the saved state.
        parseBundle(arguments)
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_user_more_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Together with setCancelable(false), neither an outside touch nor the back button closes
        // the dialog; only the buttons handled in onClick do.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(isCancelableView)
        dialog?.getWindow()?.setBackgroundDrawableResource(R.drawable.background_transparent);
        dialog?.getWindow()?.requestFeature(Window.FEATURE_NO_TITLE)

        closePopup = view.findViewById(R.id.closePopup)
        userName = view.findViewById(R.id.userName)
        userImage = view.findViewById(R.id.userImage)
        offerTipButton = view.findViewById(R.id.offerTipButton)

        closePopup.setOnClickListener(this)
        view.findViewById<View>(R.id.closePopup).setOnClickListener(this)
        view.findViewById<View>(R.id.viewProfileButton).setOnClickListener(this)
        view.findViewById<View>(R.id.compareButton).setOnClickListener(this)
        view.findViewById<View>(R.id.rateButton).setOnClickListener(this)
        view.findViewById<View>(R.id.giveTrophyButton).setOnClickListener(this)
        view.findViewById<View>(R.id.offerTipButton).setOnClickListener(this)

        userName.text = user?.getNameWithCompany()

        val aQuery = AQuery(context)
        // With no user, or a null or empty thumb, the negated isNullOrEmpty is false and the local
        // placeholder drawable is shown instead of a download.
        if (!user?.image?.thumb.isNullOrEmpty()) {
            aQuery.id(userImage).image(
                user?.image?.thumb, true, true, 0, R.drawable.ic_no_user_image,
                null, -2
            )
        } else {
            val person =
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_user_image, null)
            userImage.setImageDrawable(person)
        }

        // For example, showTips = false leaves the tip button visible but disabled at 30% opacity.
        if (showTips) {
            offerTipButton.isEnabled = true
            offerTipButton.alpha = 1f
        } else {
            offerTipButton.isEnabled = false
            offerTipButton.alpha = .3f
        }
    }

    fun parseBundle(bundle: Bundle?) {
        if (bundle == null) return
        // Each key is applied only if present, so a bundle without it keeps the value set earlier.
        if (bundle.containsKey(USER)) {
            this.user = bundle.getParcelable(USER)
        }

        if (bundle.containsKey(SHOW_TIPS)) {
            this.showTips = bundle.getBoolean(SHOW_TIPS)
        }
    }

    /**
     * Each branch dismisses before notifying the listener, so the listener runs after the dialog
     * has been asked to close.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.closePopup -> {
                dialog?.dismiss()
                // This fires even when user is null, unlike the other actions.
                mOnDialogUserMoreOptionsListener?.onClosePopup()
            }

            R.id.viewProfileButton -> {
                dialog?.dismiss()
                // With a null user the dialog still closes, but no callback is made.
                user?.let {
                    mOnDialogUserMoreOptionsListener?.onViewProfile(it)
                }
            }

            R.id.compareButton -> {
                dialog?.dismiss()
                user?.let {
                    mOnDialogUserMoreOptionsListener?.onCompareUser(it)
                }
            }

            R.id.rateButton -> {
                dialog?.dismiss()
                user?.let {
                    mOnDialogUserMoreOptionsListener?.onRateUser(it)
                }
            }

            R.id.giveTrophyButton -> {
                dialog?.dismiss()
                user?.let {
                    mOnDialogUserMoreOptionsListener?.onGiveTrophy(it)
                }
            }

            R.id.offerTipButton -> {
                dialog?.dismiss()
                user?.let {
                    mOnDialogUserMoreOptionsListener?.onOfferATip(it)
                }
            }
        }
    }


    /**
     * Every action except close receives the non-null user shown in the dialog.
     */
    interface OnDialogUserMoreOptionsListener {
        fun onClosePopup()
        fun onViewProfile(user: User)
        fun onCompareUser(user: User)
        fun onRateUser(user: User)
        fun onGiveTrophy(user: User)
        fun onOfferATip(user: User)
    }
}
