package pt.talvenor.bravon.kit.ui.dialog.users

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RatingBar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.androidquery.AQuery
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.tools.views.CircleImageView

/**
 * Fragment Class used to create Popups that let the User tip coins to another User
 */
class DialogTipUserCoinsFragment : DialogFragment(), View.OnClickListener {

    /* --------------------------------------------------
     * Views
     * -------------------------------------------------- */
    lateinit var userRatingImage : CircleImageView
    lateinit var userRatingName : AppTextView
    lateinit var userRatingTitle : AppTextView
    lateinit var userRatingPreview : RatingBar
    lateinit var userRatingsNumber : AppTextView
    lateinit var tipCoinsAmount : EditTextForm
    lateinit var submitButton : Button

    /* --------------------------------------------------
     * Parameters
     * -------------------------------------------------- */
    private var mOnDialogSubmitTipListener: OnDialogSubmitTipListener? = null
    private var user: User? = null
    private var formDisposable: Disposable? = null

    /* --------------------------------------------------
     * Constants
     * -------------------------------------------------- */
    companion object {
        val TAG: String = DialogTipUserCoinsFragment::class.java.name
        private const val USER = "DialogTipUserCoinsFragment.USER"


        /**
         * Creates a new instance of Dialog Fragment and shows it
         * @param fragmentManager FragmentManager Handler of Fragments
         * @param user The User to tip
         * @param listener Callback Listener to handle the feedbacks
         */
        fun showInstance(fragmentManager: FragmentManager, user: User, listener: OnDialogSubmitTipListener) : DialogTipUserCoinsFragment {
            val dialog = newInstance(user, listener)
            dialog.show(fragmentManager, "DialogTipUserCoinsFragment")
            return dialog
        }

        /**
         * Creates a new instance of Dialog Fragment
         * @param user The User to tip
         * @param listener Callback Listener to handle the feedbacks
         */
        fun newInstance(user: User, listener: OnDialogSubmitTipListener) : DialogTipUserCoinsFragment {
            val bundle = Bundle()
            bundle.putParcelable(USER, user)

            val fragment = DialogTipUserCoinsFragment()
            // The listener is kept only in a field; it is not put into the arguments Bundle.
            fragment.setOnDialogSubmitTipListener(listener)
            fragment.arguments = bundle

            return fragment
        }
    }

    /* --------------------------------------------------
     * Life Cycle
     * -------------------------------------------------- */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseBundle(arguments)
        // Runs after the arguments pass, so a USER entry in the saved state replaces the one from
        // the arguments.
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_tip_user_coins, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The back button still cancels the dialog, but a touch outside it does not.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(true)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.background_dialog_alert)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        /* --------------------------------------------------
         * UI
         * -------------------------------------------------- */
        userRatingImage = view.findViewById(R.id.userRatingImage)
        userRatingName = view.findViewById(R.id.userRatingName)
        userRatingTitle = view.findViewById(R.id.userRatingTitle)
        userRatingPreview = view.findViewById(R.id.userRatingPreview)
        userRatingsNumber   = view.findViewById(R.id.userRatingsNumber)
        tipCoinsAmount  = view.findViewById(R.id.tipCoinsAmount)
        submitButton = view.findViewById(R.id.submitButton)

        /* --------------------------------------------------
         * Listeners
         * -------------------------------------------------- */
        view.findViewById<View>(R.id.closePopup).setOnClickListener(this)
        view.findViewById<View>(R.id.submitButton).setOnClickListener(this)
        // Stays disabled until the form subscription sees a positive amount.
        submitButton.isEnabled = false

        /* --------------------------------------------------
         * Load the UI with the user's data
         * -------------------------------------------------- */
        val aq = AQuery(context)
        // A null user, image or thumb, or an empty thumb, shows the placeholder without starting a
        // load.
        if (user?.image?.thumb.isNullOrEmpty())
            userRatingImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null))
        else
            aq.id(userRatingImage).image(user?.image?.thumb, true, true, 0, R.drawable.ic_no_user_image, null, -2, 1F)

        userRatingName.text = user?.username ?: ""

        // Only the two known role strings are shown, capitalised; a null or any other role shows
        // the unknown-role text.
        userRatingTitle.text = when (user?.role) {
            User.ROLE.ADMIN.role -> user?.role?.capitalize()
            User.ROLE.USER.role -> user?.role?.capitalize()
            else -> getString(R.string.unknown_user_role)
        }

        // With no rating the bar shows 0 and the count below shows 0.
        userRatingPreview.rating = user?.rating?.value ?: 0f

        userRatingsNumber.text = getString(R.string.rating_amount, user?.rating?.total ?: 0)
    }

    override fun onResume() {
        super.onResume()
        // Subscribes on every onResume; the subscription is disposed in onPause.
        subscribeForm()
    }

    override fun onPause() {
        formDisposable?.dispose()
        formDisposable = null
        super.onPause()
    }

    /* --------------------------------------------------
     * Components Related
     * -------------------------------------------------- */
    /**
     * Private method to parse the passed arguments from the Bundle
     * @param bundle Object from where the variables will be extracted
     */
    private fun parseBundle(bundle: Bundle?) {
        // A null bundle, such as savedInstanceState on first creation, leaves user unchanged.
        bundle ?: return

        // user is only overwritten when the key is present, so a bundle without USER keeps the
        // earlier value.
        if (bundle.containsKey(USER))
            user = bundle.getParcelable(USER)
    }

    /**
     * Subscribes for Button to become enabled/disabled depending on the typed coins amount
     */
    @SuppressLint("CheckResult")
    private fun subscribeForm() {
        // textChanges emits the current text on subscribe; skip(1) drops it so the button stays
        // disabled until the user types. debounce delivers off the main thread, so observeOn must
        // come before the button is touched. Enabling lags 300 ms behind the last keystroke.
        formDisposable = RxTextView.textChanges(tipCoinsAmount)
                .skip(1)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { it }
                .subscribeWith(object : DisposableObserver<CharSequence>() {
                    override fun onNext(coinsAmmount: CharSequence) {
                        // Elvis binds tighter than '>', so this reads (toIntOrNull() ?: 0) > 0.
                        // "12" enables; "0", "-3", "abc" or "99999999999" (beyond Int) all give 0
                        // or less and disable.
                        submitButton.isEnabled = coinsAmmount.isNotEmpty() && coinsAmmount.toString().toIntOrNull() ?: 0 > 0
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })
    }

    /* --------------------------------------------------
     * Interface Related
     * -------------------------------------------------- */
    /**
     * Callbacks for the Tip Dialog
     */
    interface OnDialogSubmitTipListener {
        fun onSubmitTip(coins: Int, user: User?)
        fun onCloseView()
    }

    /**
     * Object initialization
     * @param mOnDialogSubmitTipListener Callback Listener defined of the interface OnDialogSubmitTipListener to handle the feedbacks
     */
    private fun setOnDialogSubmitTipListener(mOnDialogSubmitTipListener: OnDialogSubmitTipListener) {
        this.mOnDialogSubmitTipListener = mOnDialogSubmitTipListener
    }

    /* --------------------------------------------------
     * User Interaction
     * -------------------------------------------------- */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.closePopup -> {
                // Close and submit both dismiss before notifying the listener.
                dialog?.dismiss()
                mOnDialogSubmitTipListener?.onCloseView()
            }

            R.id.submitButton -> {
                val amount = tipCoinsAmount.text.toString().toIntOrNull() ?: 0
                // The text is read again at click time rather than taken from the debounced value;
                // text that does not parse to a positive Int is not submitted.
                if (amount <= 0) return
                dialog?.dismiss()
                mOnDialogSubmitTipListener?.onSubmitTip(amount, user)
            }
        }
    }
}
