/*
 * Shows a dialog with one user's avatar, name, role, current average rating and rating count, and
 * collects a new star rating and review for that user. The user travels in the arguments bundle
 * and is read in onCreate, views are bound in onViewCreated, and the rating listener is attached
 * in onResume, so the rating bar exists before it is observed. Submit stays disabled until the
 * rating bar settles on a positive value. Close and submit both dismiss the dialog and then report
 * to the listener, which is kept only in a field and not in the arguments bundle.
 */
package pt.talvenor.bravon.kit.ui.dialog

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
import com.jakewharton.rxbinding2.widget.RxRatingBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.tools.views.CircleImageView

class DialogRatingUserFragment : DialogFragment(), View.OnClickListener {

    interface OnDialogSubmitRakingListener  {

        fun onSubmitRaking(rating: Float, review: String?, user: User?)
        fun onCloseRatingView()

    }

    companion object {

        val TAG  = DialogRatingUserFragment::class.java.name

        /**
         * Key under which the user Parcelable is stored in the arguments, and read back from
         * either the arguments or the saved state.
         */
        private val USER= "DialogRatingUserFragment.USER"

        /**
         * Shows the dialog under the literal tag "DialogRatingUserFragment", which is not the
         * fully qualified name held in TAG.
         */
        fun showInstance(fragmentManager: FragmentManager, user : User, listener: OnDialogSubmitRakingListener) : DialogRatingUserFragment {
            val fragment= newInstance(user, listener)
            fragment.show(fragmentManager, "DialogRatingUserFragment")
            return fragment
        }

        fun newInstance(user : User, listener: OnDialogSubmitRakingListener) : DialogRatingUserFragment {
            val args = Bundle()
            args.putParcelable(USER, user)
            val fragment = DialogRatingUserFragment()
            fragment.setOnDialogPopupConfirmationListener(listener)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Stays null unless newInstance set it, and every call on it is a safe call, so a null
     * listener means no callback.
     */
    private var mOnDialogSubmitRakingListener : OnDialogSubmitRakingListener? = null

    /**
     * May stay null when neither bundle has the key, so every read below uses a safe call with a
     * default.
     */
    private var user : User? = null

    /**
     * These are assigned in onViewCreated, and reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userRatingImage : CircleImageView
    lateinit var userRatingName : AppTextView
    lateinit var userRatingTitle : AppTextView
    lateinit var userRatingPreview : RatingBar
    lateinit var userRatingsNumber : AppTextView
    lateinit var ratingBar : RatingBar
    lateinit var ratingReview : EditTextForm
    lateinit var submitButton : Button

    private fun setOnDialogPopupConfirmationListener(listener : OnDialogSubmitRakingListener) {
        this.mOnDialogSubmitRakingListener= listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        parseBundle(arguments)
        // The saved state is parsed second, so if it holds a user it replaces the one from the
        // arguments.
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_rating_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(true)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.background_dialog_alert)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        userRatingImage= view.findViewById(R.id.userRatingImage)
        userRatingName= view.findViewById(R.id.userRatingName)
        userRatingTitle= view.findViewById(R.id.userRatingTitle)
        userRatingPreview= view.findViewById(R.id.userRatingPreview)
        userRatingsNumber= view.findViewById(R.id.userRatingsNumber)
        ratingBar= view.findViewById(R.id.ratingBar)
        ratingReview= view.findViewById(R.id.ratingReview)
        submitButton= view.findViewById(R.id.submitButton)

        view.findViewById<View>(R.id.closePopup).setOnClickListener(this)
        view.findViewById<View>(R.id.submitButton).setOnClickListener(this)

        // Stays disabled until subscribeForm sees a positive rating.
        submitButton.isEnabled= false

        val aq = AQuery(context)

        // A null user, image or thumb makes isNullOrEmpty true, so the negated test sends every
        // missing thumbnail to the placeholder branch.
        if (!user?.image?.thumb.isNullOrEmpty()) {
            // url, memCache, fileCache, targetWidth, fallbackId, preset, animation, ratio
            aq.id(userRatingImage).image(user?.image?.thumb,
                true,
                true,
                0,
                R.drawable.ic_no_user_image,
                null,
                -2,
                1f)

        } else {
            userRatingImage.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_no_user_image,
                    null
                )
            )
        }

        userRatingName.text= (user?.username ?: "")
        // The role is shown only when it equals the ADMIN or USER role string, with its first
        // letter capitalized, so "admin" becomes "Admin". A null or any other role shows the
        // unknown-role string.
        userRatingTitle.text= when(user?.role) {
            User.ROLE.ADMIN.role, User.ROLE.USER.role -> user?.role?.capitalize()
            else -> getString(R.string.unknown_user_role)
        }

        // A missing rating shows zero stars and a count of 0.
        userRatingPreview.rating= (user?.rating?.value ?: 0f)
        userRatingsNumber.text= getString(R.string.rating_amount, (user?.rating?.total ?: 0))
    }

    override fun onResume() {
        super.onResume()
        subscribeForm()
    }

    /**
     * A null bundle, or one without the key, leaves the current user unchanged.
     */
    private fun parseBundle(bundle : Bundle?) {

        if (bundle == null) {
            return
        }

        if (bundle.containsKey(USER)) {
            user= bundle.getParcelable(USER)
        }

    }

    private fun subscribeForm() {

        // skip(1) drops the value RxBinding emits at subscription time. debounce then passes a
        // value only after 300 ms with no further change: ratings of 1 at 0 ms and 3 at 100 ms
        // give a single 3 at about 400 ms. Debounce emits off the main thread, so observeOn is
        // needed before the button is touched.
        RxRatingBar.ratingChanges(ratingBar)
            // remove initial setting
            .skip(1)
            // ignore rapid changes until the last result
            .debounce(300, TimeUnit.MILLISECONDS)
            // main thread
            .observeOn(AndroidSchedulers.mainThread())
            .map { it }
            // enable submit for a positive rating
            .subscribe(object: DisposableObserver<Float>() {
                override fun onComplete() {}
                override fun onError(e: Throwable) {}
                override fun onNext(rating: Float) {
                    // A rating moved back to 0 disables the button again.
                    submitButton.isEnabled= (rating > 0)
                }
            })
    }

    override fun onClick(view: View?) {
        // Both branches dismiss the dialog before they notify the listener. Submit passes the
        // rating bar's current value, the review text (an empty string, not null, when nothing was
        // typed) and the user, which may be null.
        when(view?.id) {
            R.id.closePopup -> {
                if (dialog != null) {
                    dialog?.dismiss()
                }
                mOnDialogSubmitRakingListener?.onCloseRatingView()
            }
            R.id.submitButton -> {
                if (dialog != null) {
                    dialog?.dismiss()
                }
                mOnDialogSubmitRakingListener?.onSubmitRaking(ratingBar.rating, ratingReview.text.toString(), user)
            }
        }
    }

}
