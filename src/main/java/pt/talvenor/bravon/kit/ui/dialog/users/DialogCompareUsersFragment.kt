/*
 * Shows a modal dialog that puts two users side by side: avatar, nationality flag, rating,
 * trophies, won games and experience time. showInstance builds the fragment through newInstance,
 * which packs both users into the arguments bundle. onCreate reads them back with parseBundle, and
 * onViewCreated binds every view and fills it from user1 and user2. Remote images are loaded with
 * AQuery and fall back to placeholder drawables. Missing numbers show as 0. The close button
 * dismisses the dialog.
 */
package pt.talvenor.bravon.kit.ui.dialog.users

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.androidquery.AQuery
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class DialogCompareUsersFragment : DialogFragment(), View.OnClickListener {

    private var user1: User? = null
    private var user2: User? = null

    /**
     * Passed to setCancelable in onViewCreated. While false, the back button does not dismiss the
     * dialog, so the close button is the way out.
     */
    private var isCancelableView: Boolean = false

    lateinit var closePopup: ImageView
    lateinit var imageUser1: CircleImageView
    lateinit var imageUser2: CircleImageView
    lateinit var countryFlagUser1: CircleImageView
    lateinit var countryFlagUser2: CircleImageView


    lateinit var ratingUser1: AppTextView
    lateinit var ratingUser2: AppTextView
    lateinit var trophiesUser1: AppTextView
    lateinit var trophiesUser2: AppTextView
    lateinit var challengesUser1: AppTextView
    lateinit var challengesUser2: AppTextView
    lateinit var experienceUser1: AppTextView
    lateinit var experienceUser2: AppTextView



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are parsed first and savedInstanceState second, so any user key present in the
        // saved state replaces the one taken from the arguments.
        parseBundle(arguments)
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_compare_users, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Touching outside the dialog never closes it, whatever isCancelableView holds.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(isCancelableView)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.background_transparent)
        // Set this option to not show the title
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        closePopup =  view.findViewById(R.id.closePopup)
        imageUser1 = view.findViewById(R.id.imageUser1)
        imageUser2 = view.findViewById(R.id.imageUser2)
        countryFlagUser1 = view.findViewById(R.id.countryFlagUser1)
        countryFlagUser2 = view.findViewById(R.id.countryFlagUser2)

        ratingUser1 = view.findViewById(R.id.ratingUser1)
        ratingUser2 = view.findViewById(R.id.ratingUser2)
        trophiesUser1 = view.findViewById(R.id.trophiesUser1)
        trophiesUser2 = view.findViewById(R.id.trophiesUser2)
        challengesUser1 = view.findViewById(R.id.challengesUser1)
        challengesUser2 = view.findViewById(R.id.challengesUser2)
        experienceUser1 = view.findViewById(R.id.experienceUser1)
        experienceUser2 = view.findViewById(R.id.experienceUser2)

        closePopup.setOnClickListener(this)
        val aq1 = AQuery(context)
        // The safe-call chain yields null when user1, its image or the thumb is null, so each of
        // those cases, and an empty string, takes the placeholder branch.
        if (!user1?.image?.thumb.isNullOrEmpty()) {
            // In AQuery's image call the arguments mean: memory cache on, file cache on, target
            // width 0 (no downsampling), ic_no_user_image as the fallback if loading fails, no
            // preset bitmap, and a fade-in animation.
            aq1.id(imageUser1).image(
                user1?.image?.thumb,
                true,
                true,
                0,
                R.drawable.ic_no_user_image,
                null,
                AQuery.FADE_IN
            )
        } else {
            imageUser1.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_no_user_image,
                    null
                )
            )
        }

        // Same pattern as user1, applied to the second avatar.
        val aq2 = AQuery(context)
        if (!user2?.image?.thumb.isNullOrEmpty()) {
            aq2.id(imageUser2).image(
                user2?.image?.thumb,
                true,
                true,
                0,
                R.drawable.ic_no_user_image,
                null,
                AQuery.FADE_IN
            )
        } else {
            imageUser2.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_no_user_image,
                    null
                )
            )
        }

        val aq4 = AQuery(context)
        // Flags use ic_no_language both as the fallback for a failed load and as the placeholder
        // when user, nationality, flag or url is missing.
        if (!user1?.nationality?.flag?.url.isNullOrEmpty()) {
            aq4.id(countryFlagUser1).image(
                user1?.nationality?.flag?.url,
                true,
                true,
                0,
                R.drawable.ic_no_language,
                null,
                AQuery.FADE_IN
            )
        } else {
            countryFlagUser1.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_no_language,
                    null
                )
            )
        }

        val aq5 = AQuery(context)
        if (!user2?.nationality?.flag?.url.isNullOrEmpty()) {
            aq5.id(countryFlagUser2).image(
                user2?.nationality?.flag?.url,
                true,
                true,
                0,
                R.drawable.ic_no_language,
                null,
                AQuery.FADE_IN
            )
        } else {
            countryFlagUser2.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_no_language,
                    null
                )
            )
        }

        // A missing user or rating gives null, and TextView shows null as empty text rather than
        // "0".
        ratingUser1.text = user1?.rating?.valueAsString
        ratingUser2.text = user2?.rating?.valueAsString

        // The elvis operator turns a missing user or field into 0. For example, user1 = null gives
        // "0". String.format uses the default locale, so digits follow the device locale.
        trophiesUser1.text = String.format("%d", user1?.trophies ?: 0)
        trophiesUser2.text = String.format("%d", user2?.trophies ?: 0)

        challengesUser1.text = String.format("%d", user1?.winnerGames ?: 0)
        challengesUser2.text = String.format("%d", user2?.winnerGames ?: 0)

        experienceUser1.text = String.format("%d",  user1?.softSkills?.experienceTime ?: 0)
        experienceUser2.text = String.format("%d",  user2?.softSkills?.experienceTime ?: 0)

    }

    /**
     * A key is copied only if present, so parsing a bundle without the keys leaves the current
     * users untouched. A key stored with a null value still sets the field to null.
     */
    fun parseBundle(bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        if (bundle.containsKey(USER1)) {
            user1 = bundle.getParcelable(USER1)
        }
        if (bundle.containsKey(USER2)) {
            user2 = bundle.getParcelable(USER2)
        }
    }

    override fun onClick(v: View?) {
        val id : Int? = v?.id
        // id.let { it } is just id. A null view gives a null id, which never equals the close
        // button id, so nothing happens.
        if (id.let { it } == R.id.closePopup) {
            // dismiss is reached only when the dialog exists; the null check and the safe call
            // both guard that.
            if(dialog != null) {
                dialog?.dismiss()
            }
        }
    }

    companion object {
        /**
         * Fully qualified class name, usable as a fragment tag.
         */
        val TAG : String = DialogCompareUsersFragment::class.java.name

        /**
         * Keys are prefixed with the class name so they stay distinct from other bundle entries.
         */
        private const val USER1 = "DialogCompareUsersFragment.USER1"
        private const val USER2 = "DialogCompareUsersFragment.USER2"

        /**
         * Shows the dialog under the tag "loading" and returns the instance so the caller can
         * dismiss it later.
         */
        fun showInstance(
            fragmentManager: FragmentManager,
            user1: User?,
            user2: User?
        ): DialogCompareUsersFragment {
            val dialog = newInstance(user1, user2)
            dialog.show(fragmentManager, "loading")
            return dialog
        }

        /**
         * Users travel in the arguments because the fragment framework keeps arguments across
         * recreation, while constructor parameters would be lost. Either user may be null. It is
         * stored as a null parcelable and shown with placeholders and zeros.
         */
        fun newInstance(
            user1: User?,
            user2: User?
        ): DialogCompareUsersFragment {
            val bundle = Bundle()
            bundle.putParcelable(USER1, user1)
            bundle.putParcelable(USER2, user2)
            val fragment = DialogCompareUsersFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
