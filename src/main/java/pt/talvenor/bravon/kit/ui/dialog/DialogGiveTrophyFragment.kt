/*
 * A dialog shows one user's avatar, name, role, average rating and rating count, lets the viewer
 * pick a trophy from a horizontal list and type a review, and then reports the choice to a
 * listener. The factory puts the user and the trophy list into the arguments bundle, but sets the
 * listener directly on the instance. onCreate reads the bundles, and onViewCreated binds the views
 * and builds the adapter with a stimulus trophy placed first. onClick checks that a trophy is
 * selected before it dismisses the dialog and calls the listener.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidquery.AQuery
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.TrophyCustom
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.TrophyTypesListAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.tools.views.CircleImageView

class DialogGiveTrophyFragment : DialogFragment(), View.OnClickListener {

    companion object {
        val TAG: String = DialogGiveTrophyFragment::class.java.name

        private const val USER = "DialogGiveTrophyFragment.USER"
        private const val TROPHIES = "DialogGiveTrophyFragment.TROPHIES"

        /**
         * Builds the dialog through newInstance and shows it at once under a fixed tag string,
         * then returns the shown instance.
         */
        fun showInstance(
            fragmentManager: FragmentManager,
            user: User,
            trophies: ArrayList<TrophyCustom>,
            listener: OnDialogSubmitTrophyListener
        ): DialogGiveTrophyFragment =
            newInstance(user, trophies, listener).apply {
                show(fragmentManager, "DialogGiveTrophyFragment")
            }

        /**
         * The user and trophies go into arguments as parcelables, while the listener is only held
         * in a field of this instance.
         */
        fun newInstance(
            user: User,
            trophies: ArrayList<TrophyCustom>,
            listener: OnDialogSubmitTrophyListener
        ) = DialogGiveTrophyFragment().apply {
            setOnDialogPopupConfirmationListener(listener)
            arguments = Bundle().apply {
                putParcelable(USER, user)
                putParcelableArrayList(TROPHIES, trophies)
            }
        }

    }

    /**
     * The adapter owns the current trophy selection, and onClick reads selectedTrophy from it when
     * submit is pressed.
     */
    private var mAdapter: TrophyTypesListAdapter? = null

    private fun setOnDialogPopupConfirmationListener(onDialogSubmitTrophyListener: OnDialogSubmitTrophyListener) {
        this.mOnDialogSubmitTrophyListener = onDialogSubmitTrophyListener
    }

    private var user: User? = null
    lateinit var userRatingImage: CircleImageView
    lateinit var userRatingName: AppTextView
    lateinit var userRatingTitle: AppTextView
    lateinit var userRatingPreview: RatingBar
    lateinit var userRatingsNumber: AppTextView
    lateinit var ratingReview: EditTextForm
    lateinit var submitButton: Button
    /**
     * onViewCreated copies this list and adds the stimulus trophy at the front. So an empty list
     * here gives one entry, which is preselected. Two passed trophies give three entries and
     * nothing preselected.
     */
    private var trophyTypes = arrayListOf<TrophyCustom>()
    lateinit var errorMessage: AppTextView
    private var mOnDialogSubmitTrophyListener: OnDialogSubmitTrophyListener? = null
    lateinit var trophyListView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are parsed before the saved state. If the saved state holds the same keys, its
        // values replace the argument values.
        parseBundle(arguments)
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_dialog_give_trophy, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back press still cancels the dialog, but taps outside it do not.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(true)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.background_dialog_alert)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        userRatingImage = view.findViewById(R.id.userRatingImage)
        userRatingName = view.findViewById(R.id.userRatingName)
        userRatingTitle = view.findViewById(R.id.userRatingTitle)
        userRatingPreview = view.findViewById(R.id.userRatingPreview)
        userRatingsNumber = view.findViewById(R.id.userRatingsNumber)
        ratingReview = view.findViewById(R.id.ratingReview)
        submitButton = view.findViewById(R.id.submitButton)
        errorMessage = view.findViewById(R.id.errorMessage)
        trophyListView = view.findViewById(R.id.trophyListView)

        // Both clicks go to onClick, which tells them apart by view id.
        view.findViewById<View>(R.id.closePopup).setOnClickListener(this)
        view.findViewById<View>(R.id.submitButton).setOnClickListener(this)

        // The error text stays hidden until a submit without a selection.
        errorMessage.visibility = View.GONE

        // The stimulus trophy is always offered first
        trophyTypes = ArrayList(trophyTypes).apply { add(0, TrophyCustom(Trophy.TYPE.STIMULUS.type, getString(R.string.stimulus_trophy))) }

        // Preselect the only trophy when there is no other choice
        mAdapter = TrophyTypesListAdapter(context, trophyTypes, if(trophyTypes.size==1) trophyTypes[0] else null, null)

        // setHasFixedSize(false) lets the list size itself to its content. The list scrolls
        // horizontally.
        trophyListView.apply {
            setHasFixedSize(false)
            layoutManager = LinearLayoutManager(this@DialogGiveTrophyFragment.context, RecyclerView.HORIZONTAL, false)
            adapter = mAdapter
        }

        val aq = AQuery(context)

        // A non-empty thumbnail URL is loaded asynchronously, with the placeholder drawable as
        // fallback. A null or empty URL sets the placeholder directly.
        if (!user?.image?.thumb.isNullOrEmpty()) {
            aq.id(userRatingImage).image(
                user?.image?.thumb,
                true,
                true,
                0,
                R.drawable.ic_no_user_image,
                null,
                -2,
                1.0f
            )
        } else {
            userRatingImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null))
        }

        userRatingName.text = user?.username ?: ""
        // Both known roles show the role string capitalized. Any other value, including a missing
        // user, shows the unknown-role text.
        userRatingTitle.text = if (user?.role == User.ROLE.ADMIN.role) {
            user?.let {
                it.role?.capitalize()
            }
        } else if (user?.role == User.ROLE.USER.role) {
            user?.let {
                it.role?.capitalize()
            }
        } else {
            getString(R.string.unknown_user_role)
        }

        // If the rating is absent, the rating bar and the count default to 0.
        userRatingPreview.rating = user?.rating?.value ?: 0f

        userRatingsNumber.text = (user?.rating?.total ?: 0).let {
            getString(R.string.rating_amount,
                it
            )
        }
    }

    private fun parseBundle(bundle: Bundle?) {
        // A null bundle is ignored, so the fields keep their current values.
        bundle?: return
        if (bundle.containsKey(USER)) {
            user = bundle.getParcelable(USER)
        }
        if (bundle.containsKey(TROPHIES)) {
            // A null list stored under the key becomes an empty list, so trophyTypes is never
            // null.
            trophyTypes = bundle.getParcelableArrayList(TROPHIES) ?: arrayListOf()
        }
    }

    override fun onClick(v: View?) {
        // A null view or an unknown id matches no branch and does nothing.
        when (v?.id) {
            R.id.closePopup -> {
                // The dialog is dismissed before the listener is told, for both close and submit.
                dialog?.dismiss()
                mOnDialogSubmitTrophyListener?.onCloseView()
            }
            R.id.submitButton -> {
                // Without a selection, the error is shown and the dialog stays open.
                if(mAdapter?.selectedTrophy == null) {
                    errorMessage.visibility = View.VISIBLE
                    errorMessage.text = getString(R.string.error_trophy_mandatory)
                } else {
                    errorMessage.visibility = View.GONE
                    dialog?.dismiss()
                    // A missing user is replaced by a new default User, so the callback always
                    // receives a non-null owner.
                    mOnDialogSubmitTrophyListener?.onSubmitTrophy(user ?: User(), ratingReview.text.toString(),
                        mAdapter?.selectedTrophy)
                }
            }
        }
    }

    /**
     * onSubmitTrophy fires only after a trophy was selected. onCloseView fires only from the close
     * control, not from a back-press cancel.
     */
    interface OnDialogSubmitTrophyListener {
        fun onSubmitTrophy(owner: User, review: String, custom: TrophyCustom?)
        fun onCloseView()
    }


}
