/*
 * Shows a user's avatar, name, role and rating and lets them edit four social network handles.
 * onCreate takes the user from the presenter, and the presenter fills the screen through
 * showUserInfo. The Save menu item runs validate, which copies the fields into the user and calls
 * uploadUser. The presenter answers through uploadSuccess, which passes the updated user back to
 * the host activity and finishes it. Tapping the avatar opens the media editor for a result.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_social_media

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar

import androidx.core.content.res.ResourcesCompat

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserSocialMedia
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.MaskEditText
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_info.EditUserDetailInfoFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_media.EditUserMediaActivity
import pt.talvenor.tools.views.CircleImageView

class EditUserSocialNetworkFragment : BaseFragment<EditUserSocialNetworkContract.Presenter>(), EditUserSocialNetworkContract.View, View.OnClickListener {

    /**
     *
     * Auxiliary
     *
     */

    companion object {

        val TAG = EditUserSocialNetworkFragment::class.java.name

        /**
         * Bundle key under which newInstance stores the user; the key text names a different
         * fragment, so match the text itself, not the class name.
         */
        val USER = "EditUserPersonalInfoFragment.USER"

        /**
         * The user is packed as a Parcelable; onCreate below reads the user from the presenter,
         * not from these arguments.
         */
        fun newInstance(user: User): EditUserSocialNetworkFragment {
            return EditUserSocialNetworkFragment().apply {
                arguments = Bundle()
                arguments?.putParcelable(Companion.USER, user)
            }
        }

    }

    /**
     *
     * Components
     *
     */

    lateinit var userDetailImage: CircleImageView
    lateinit var userDetailName: AppTextView
    lateinit var userDetailTitle: AppTextView
    lateinit var userDetailRatingNumber: AppTextView
    lateinit var userDetailRating: RatingBar

    lateinit var facebookLayout: TextInputLayoutForm
    lateinit var facebook: MaskEditText

    lateinit var instagramLayout: TextInputLayoutForm
    lateinit var instagram: MaskEditText

    lateinit var twitterLayout: TextInputLayoutForm
    lateinit var twitter: MaskEditText

    lateinit var linkedInLayout: TextInputLayoutForm
    lateinit var linkedIn: MaskEditText

    var user: User? = null

    /**
     *
     * Implement Fragment
     *
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the Save action never appears.
        setHasOptionsMenu(true)

        // The user stays null when there is no presenter; validate and uploadSuccess both work on
        // this field.
        user = presenter?.getUserProfile()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_user_social_network, container, false)
    }

    /**
     * Every lateinit view is bound here before super runs, so any showUserInfo call that comes
     * after this method finds them assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        userDetailImage = view.findViewById(R.id.userDetailImage)
        userDetailName = view.findViewById(R.id.userDetailName)
        userDetailTitle = view.findViewById(R.id.userDetailTitle)
        userDetailRatingNumber = view.findViewById(R.id.userDetailRatingNumber)
        userDetailRating = view.findViewById(R.id.userDetailRating)

        facebookLayout = view.findViewById(R.id.facebookLayout)
        facebook = view.findViewById(R.id.facebook)

        instagramLayout = view.findViewById(R.id.instagramLayout)
        instagram = view.findViewById(R.id.instagram)

        twitterLayout = view.findViewById(R.id.twitterLayout)
        twitter = view.findViewById(R.id.twitter)

        linkedInLayout = view.findViewById(R.id.linkedInLayout)
        linkedIn = view.findViewById(R.id.linkedIn)

        userDetailImage.setOnClickListener(this)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_save, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Save starts validation, but the method still returns the super result rather than
            // consuming the event.
            R.id.actionSave -> validate()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The cast requires the host to be a BasicActivity; any other host throws ClassCastException
     * here and in showUserInfo.
     */
    override fun onResume() {
        super.onResume()
        (activity as BasicActivity).hideKeyboard()
    }

    /**
     *
     * Override EditUserSocialNetworkContract.View
     *
     */

    override fun showUserInfo(user: User, fieldsGroup: Int) {
        (activity as BasicActivity).hideKeyboard()
        val aq = AQuery(context)

        // The check is true when the thumb is null (null != false) or empty, so both show the
        // placeholder; only a non-empty URL is loaded through AQuery.
        if((user.image?.thumb?.isEmpty()) != false)
            userDetailImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null))
        else
            aq.id(userDetailImage).image(user.image?.thumb, true, true, 0, R.drawable.ic_no_user_image, null, -2)

        userDetailName.text = user.username ?: ""
        // Only the ADMIN and USER roles get a title, with the first letter uppercased; any other
        // role, or null, leaves it blank.
        userDetailTitle.text =
            if (user.role == User.ROLE.ADMIN.role || user.role == User.ROLE.USER.role)
                user.role?.capitalize()
            else ""

        // A missing rating shows zero stars and a total of 0 rather than failing.
        userDetailRating.rating = user.rating?.value ?: 0f
        userDetailRatingNumber.text = getString(R.string.rating_amount, user.rating?.total ?: 0)

        val userSocial = user.socialMedia

        // A missing socialMedia object or handle shows an empty field, so the user can type into
        // it.
        facebook.setText(userSocial?.facebook ?: "")
        instagram.setText(userSocial?.instagram ?: "")
        twitter.setText(userSocial?.twitter ?: "")
        linkedIn.setText(userSocial?.linkedIn ?: "")
    }

    /**
     * The updated user replaces the field, so later edits start from the server's copy.
     */
    override fun uploadSuccess(user: User) {
        this.user = user

        val intent = Intent()
        // The result is keyed with EditUserDetailInfoFragment.USER, not this class's USER, so the
        // caller must read that key.
        intent.putExtra(EditUserDetailInfoFragment.USER, this.user)
        activity?.setResult(Activity.RESULT_OK, intent)

        PopupSnackBar.snackBarSuccessful(view, getString(R.string.successfully_updated))
        activity?.finish()
    }

    /**
     *
     * Listeners
     *
     */

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch.
        val id = v?.id

        when (id) {
            R.id.userDetailImage -> onUserImageClicked()
        }
    }

    /**
     *
     * Functions
     *
     */

    private fun validate() {
        // Creating the object first matters because the safe calls below would otherwise skip
        // every assignment.
        if (user?.socialMedia == null) {
            user?.socialMedia = UserSocialMedia()
        }

        // An empty field is stored as null, so clearing it removes the handle; whitespace is not
        // trimmed, so " " is kept.
        user?.socialMedia?.facebook = facebook.text.toString().takeIf { it != "" }
        user?.socialMedia?.instagram = instagram.text.toString().takeIf { it != "" }
        user?.socialMedia?.twitter = twitter.text.toString().takeIf { it != "" }
        user?.socialMedia?.linkedIn = linkedIn.text.toString().takeIf { it != "" }

        // The upload result arrives through uploadSuccess.
        presenter?.uploadUser(user!!)
    }

    private fun onUserImageClicked() {
        // The profile is fetched from the presenter again rather than taken from the edited user
        // field, so unsaved handle edits are not passed on.
        startActivityForResult(EditUserMediaActivity.startIntent(context, presenter!!.getUserProfile(), EditUserMediaActivity.SHOW_ALL), EditUserMediaActivity.REQUEST_EDIT_PROFILE)
        (activity as BasicActivity).animNewPopupView()
    }
}
