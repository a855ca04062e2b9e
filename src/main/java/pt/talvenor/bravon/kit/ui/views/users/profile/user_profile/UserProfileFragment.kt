/*
 * Shows a user's profile (image, name, completion progress, three mood entries and a two-column
 * grid of profile blocks) and opens an editor activity when any of these is tapped. The presenter
 * fills the screen through showInfo, which builds both adapters, and later through updateInfo,
 * which only refreshes them, so showInfo must run first. Both read the disabled blocks of the ME
 * service from UiCacheMemory.SERVICE_STATUS to hide the moods section and filter the grid. Each
 * editor is started for a result, and onActivityResult stores the returned user in
 * UiCacheMemory.USER_ME and passes it to presenter.updateUser, closing the loop back to
 * updateInfo.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.user_profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidquery.AQuery
import kotlin.math.roundToInt
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserProgressByBlock
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.entity.ProfileBlockProgress
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.UserMoodListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.profile.ProfileBlocksListAdapter
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_hardskills.EditUserDetailHardskillsActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_hobbies.EditUserHobbiesActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_info.EditUserDetailInfoActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_info.EditUserDetailInfoFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_media.EditUserMediaActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_personal_info.EditUserPersonalInfoActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_social_media.EditUserSocialNetworkActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_softskills.EditUserDetailSoftSkillsActivity
import pt.talvenor.tools.views.CircleImageView

/**
 * Acts as its own click listener for the profile image and as the item listener of the
 * profile-blocks grid.
 */
class UserProfileFragment : BaseFragment<UserProfileContract.Presenter>(), UserProfileContract.View, View.OnClickListener,
    OnListTypeAdapterListener<ProfileBlockProgress> {


    companion object {
        val TAG: String = UserProfileFragment::class.java.name
        /**
         * Bundle key under which newInstance stores the user as a Parcelable.
         */
        private const val USER = "UserDetailInfoFragment.USER"

        /**
         * Builds the fragment with the given user placed in its arguments bundle.
         */
        fun newInstance(user: User): UserProfileFragment {
            val args = Bundle()
            val fragment = UserProfileFragment()
            args.putParcelable(USER, user)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Bound in onViewCreated; reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userImageDetail: CircleImageView
    lateinit var editUserImage: ImageView
    lateinit var userName: TextView
    lateinit var userProgress: ProgressBar
    lateinit var userProgressPercentage: TextView
    lateinit var userMoodFacesTitle: TextView
    lateinit var userMoodFacesList: RecyclerView
    lateinit var profileBlocksRecyclerView: RecyclerView

    /**
     * Both adapters are created in showInfo and reused by updateInfo, which calls update on them
     * and throws if showInfo has not run yet.
     */
    private lateinit var mAdapterUserMood: UserMoodListAdapter
    private lateinit var mAdapterProfileBlocks: ProfileBlocksListAdapter

    val PHONE_REQUEST_CODE = 10001

    /**
     * Filled in onCreate from the presenter and left null when no presenter is set.
     */
    var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the soft keyboard hidden whenever this screen takes focus.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        user = presenter?.userProfile
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        userImageDetail = view.findViewById(R.id.userImageDetail)
        editUserImage = view.findViewById(R.id.editUserImage)
        userName = view.findViewById(R.id.userName)
        userProgress = view.findViewById(R.id.userProgress)
        userProgressPercentage = view.findViewById(R.id.userProgressPercentage)

        userMoodFacesTitle = view.findViewById(R.id.userMoodFacesTitle)
        userMoodFacesList = view.findViewById(R.id.userMoodFacesList)

        profileBlocksRecyclerView = view.findViewById(R.id.profileBlocksRecyclerView)

        // The comparison with false treats a null presenter like a disabled block: presenter null
        // gives null == false, which is false, so the edit icon is hidden and the image gets no
        // click listener.
        if (presenter?.isBlockDisabled(UserProgressByBlock.BLOCK.MEDIA) == false) {
            view.findViewById<View>(R.id.userImageDetail).setOnClickListener(this)
            editUserImage.visibility = View.VISIBLE
        } else {
            editUserImage.visibility = View.GONE
        }

        // Called last, once every lateinit view above is bound.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showInfo(user: User, isUserMe: Boolean) {
        // Skips the whole update when the fragment is not attached, because context and resources
        // are not available then and resources would throw IllegalStateException.
        if (isAdded) {
            // Disabled block identifiers come from the ME service's config; if that service, its
            // config or its list is missing, nothing is disabled.
            val disabledBlocks = UiCacheMemory.SERVICE_STATUS.firstOrNull { it.service == OrganizationServiceStatus.SERVICES.ME.service }?.config?.disabled
                    ?: emptyList()
            val isUserMoodDisabled = disabledBlocks.any { it == UserProgressByBlock.BLOCK.MOODS.block }
            val aq = AQuery(context)
            userName.text = user.username
            // A null progress counts as 0; roundToInt rounds half up, so 99.5 becomes 100, and it
            // throws IllegalArgumentException on NaN.
            val p = (user.progress ?: 0f).roundToInt()
            // Values over 100 are capped: progress 120.4 rounds to 120, so the bar shows 100 and
            // the label below shows "100%" instead of the user's own string.
            userProgress.progress = if (p > 100) 100 else p
            userProgressPercentage.text = if (p > 100) "100%" else user.getProgressAsString()
            // A non-empty thumbnail URL is loaded through AQuery with memory and file caching, the
            // empty-profile drawable as fallback and a fade-in on network loads; otherwise that
            // drawable is set directly.
            when {
                !user.image?.thumb.isNullOrEmpty() -> aq
                    .id(userImageDetail)
                    .image(user.image?.thumb, true, true, 0, R.drawable.ic_profile_empty_image, null, AQuery.FADE_IN_NETWORK)
                else -> userImageDetail.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_profile_empty_image, null))
            }

            // Always holds exactly three entries in the order happy, moodless, unhappy; a null or
            // empty value, or a null mood object, becomes a null entry, so a happy value of "" is
            // stored as null.
            val userMood = arrayListOf<String?>()
            userMood.add(user.mood?.happy?.isNullOrEmpty()?.let { if (it) null else user.mood?.happy })
            userMood.add(user.mood?.moodless?.isNullOrEmpty()?.let { if (it) null else user.mood?.moodless })
            userMood.add(user.mood?.unhappy?.isNullOrEmpty()?.let { if (it) null else user.mood?.unhappy })

            // Both the title and the list are hidden when the MOODS block is among the disabled
            // blocks.
            userMoodFacesTitle.visibility = if (isUserMoodDisabled) View.GONE else View.VISIBLE
            // A new adapter replaces the previous one on each showInfo call. Tapping any mood
            // opens the media editor limited to moods; presenter!! throws if no presenter is set.
            mAdapterUserMood = UserMoodListAdapter(context, userMood, object : OnListTypeAdapterListener<String?> {
                override fun onItemLongClick(view: View, position: Int, item: String?) {
                }

                override fun onItemClick(view: View, position: Int, item: String?) {
                    startActivityForResult(EditUserMediaActivity.startIntent(context, presenter!!.userProfile, EditUserMediaActivity.SHOW_ONLY_MOODS), EditUserMediaActivity.REQUEST_EDIT_PROFILE)
                    (activity as BasicActivity).animNewPopupView()
                }

                override fun onScroll(view: View, position: Int) {
                }

                override fun onScrollEnd(view: View, position: Int, last: String?) {
                }
            })
            userMoodFacesList.setHasFixedSize(false)
            // One horizontal row of the three mood entries.
            userMoodFacesList.layoutManager = LinearLayoutManager(context, LinearLayout.HORIZONTAL, false)
            // The list does not take part in nested scrolling with its parent.
            userMoodFacesList.isNestedScrollingEnabled = false
            userMoodFacesList.adapter = mAdapterUserMood
            userMoodFacesList.visibility = if (isUserMoodDisabled) View.GONE else View.VISIBLE


            // Keeps the order of UiCacheMemory.PROFILE_BLOCKS and drops every block whose
            // identifier is in the disabled list; each kept block is paired with the user's
            // progressByBlock.
            val blocks = arrayListOf<ProfileBlockProgress>()
            UiCacheMemory.PROFILE_BLOCKS.forEach {
                if (disabledBlocks.none { disableBlock -> disableBlock == it.block })
                    blocks.add(ProfileBlockProgress(it, user.progressByBlock))
            }
            mAdapterProfileBlocks = ProfileBlocksListAdapter(context, blocks, this)
            profileBlocksRecyclerView.setHasFixedSize(false)
            // Two columns laid out top to bottom.
            profileBlocksRecyclerView.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
            profileBlocksRecyclerView.isNestedScrollingEnabled = false
            profileBlocksRecyclerView.adapter = mAdapterProfileBlocks
        }
    }

    /**
     * Refreshes the image, moods and blocks through the existing adapters; name, progress bar and
     * mood visibility keep the values set by showInfo, and the fallback image here is
     * ic_no_user_image.
     */
    override fun updateInfo(user: User, isUserMe: Boolean) {
        if (isAdded) {
            val aq = AQuery(context)
            when {
                !user.image?.thumb.isNullOrEmpty() -> aq
                    .id(userImageDetail)
                    .image(user.image?.thumb, true, true, 0, R.drawable.ic_no_user_image, null, AQuery.FADE_IN_NETWORK)
                else -> userImageDetail.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null))
            }

            val userMood = arrayListOf<String?>()
            userMood.add(user.mood?.happy?.isNullOrEmpty()?.let { if (it) null else user.mood?.happy })
            userMood.add(user.mood?.moodless?.isNullOrEmpty()?.let { if (it) null else user.mood?.moodless })
            userMood.add(user.mood?.unhappy?.isNullOrEmpty()?.let { if (it) null else user.mood?.unhappy })
            mAdapterUserMood.update(userMood)

            val blocks = arrayListOf<ProfileBlockProgress>()
            // Read again on each call, so a change to SERVICE_STATUS since showInfo adds or
            // removes grid tiles.
            val disabledBlocks = UiCacheMemory.SERVICE_STATUS.firstOrNull { it.service == OrganizationServiceStatus.SERVICES.ME.service }?.config?.disabled
                    ?: emptyList()
            UiCacheMemory.PROFILE_BLOCKS.forEach {
                if (disabledBlocks.none { disableBlock -> disableBlock == it.block })
                    blocks.add(ProfileBlockProgress(it, user.progressByBlock))
            }
            mAdapterProfileBlocks.update(blocks)
        }
    }

    /**
     * Only the profile image is handled; it receives this listener only when the MEDIA block is
     * enabled.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.userImageDetail -> onClickUserImage()
        }
    }

    /**
     * Maps each grid block to its editor; any block not listed here does nothing when tapped.
     */
    override fun onItemClick(view: View, position: Int, item: ProfileBlockProgress) {
        when (item.block) {
            UserProgressByBlock.BLOCK.INFO -> onClickInfo()
            UserProgressByBlock.BLOCK.COMPANY -> onClickCompany()
            UserProgressByBlock.BLOCK.CAREER -> onClickCarrer()
            UserProgressByBlock.BLOCK.EXPERIENCE -> onClickExperience()
            UserProgressByBlock.BLOCK.HOBBIES -> onClickHobbies()
            UserProgressByBlock.BLOCK.SOFT_SKILLS -> onClickSoftSkill()
            UserProgressByBlock.BLOCK.HARD_SKILLS -> onClickHardSkill()
            UserProgressByBlock.BLOCK.LANGUAGES -> onClickLanguages()
            UserProgressByBlock.BLOCK.CONTACTS -> onClickContacts()
            UserProgressByBlock.BLOCK.SOCIAL_MEDIA -> onClickSocialNetwork()
            UserProgressByBlock.BLOCK.LEGAL_FINANCES -> onClickPersonalInfo()
            else -> {}
        }
    }

    /**
     * Required by OnListTypeAdapterListener; long clicks and scroll events on the grid are
     * ignored.
     */
    override fun onItemLongClick(view: View, position: Int, item: ProfileBlockProgress) {

    }

    override fun onScroll(view: View, position: Int) {

    }

    override fun onScrollEnd(view: View, position: Int, last: ProfileBlockProgress) {

    }

    /**
     * Opens the media editor showing profile and media; its result arrives under
     * REQUEST_EDIT_PROFILE. The cast to BasicActivity throws ClassCastException if the host
     * activity is of another type, and the same holds for every handler below.
     */
    private fun onClickUserImage() {
        startActivityForResult(EditUserMediaActivity.startIntent(context, presenter!!.userProfile, EditUserMediaActivity.SHOW_PROFILE_AND_MEDIA), EditUserMediaActivity.REQUEST_EDIT_PROFILE)
        (activity as BasicActivity).animNewPopupView()
    }

    /**
     * This and the following editors receive UiCacheMemory.USER_ME, not the presenter's user, so
     * they edit whatever was last stored there.
     */
    private fun onClickContacts() {
        startActivityForResult(EditUserDetailInfoActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailInfoActivity.GROUP_CONTACTS), EditUserDetailInfoActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }

    /**
     * Languages, career, experience and soft skills all go through
     * EditUserDetailSoftSkillsActivity with different group constants and share one request code,
     * so all four results are handled by a single branch of onActivityResult.
     */
    private fun onClickLanguages() {
        startActivityForResult(EditUserDetailSoftSkillsActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailSoftSkillsActivity.GROUP_LANGUAGES), EditUserDetailSoftSkillsActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }

    /**
     * Info, company and contacts share EditUserDetailInfoActivity and its request code.
     */
    private fun onClickInfo() {
        startActivityForResult(EditUserDetailInfoActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailInfoActivity.GROUP_INFO), EditUserDetailInfoActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }

    private fun onClickCompany() {
        startActivityForResult(EditUserDetailInfoActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailInfoActivity.GROUP_COMPANY), EditUserDetailInfoActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }

    private fun onClickCarrer() {
        startActivityForResult(EditUserDetailSoftSkillsActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailSoftSkillsActivity.GROUP_CARRER), EditUserDetailSoftSkillsActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }

    private fun onClickExperience() {
        startActivityForResult(EditUserDetailSoftSkillsActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailSoftSkillsActivity.GROUP_EXPERIENCE), EditUserDetailSoftSkillsActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }

    /**
     * Hobbies, personal info and social network each use their own editor with no group constant.
     */
    private fun onClickHobbies() {
        startActivityForResult(EditUserHobbiesActivity.initIntent(context, UiCacheMemory.USER_ME), EditUserHobbiesActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }

    private fun onClickHardSkill() {
        startActivityForResult(EditUserDetailHardskillsActivity.initIntent(context, UiCacheMemory.USER_ME), EditUserDetailHardskillsActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }

    private fun onClickSoftSkill() {
        startActivityForResult(EditUserDetailSoftSkillsActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailSoftSkillsActivity.GROUP_SKILLS), EditUserDetailSoftSkillsActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }

    private fun onClickPersonalInfo() {
        startActivityForResult(EditUserPersonalInfoActivity.initIntent(context, UiCacheMemory.USER_ME), EditUserPersonalInfoActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }

    private fun onClickSocialNetwork() {
        startActivityForResult(EditUserSocialNetworkActivity.initIntent(context, UiCacheMemory.USER_ME), EditUserSocialNetworkActivity.REQUEST_CODE)
        (activity as BasicActivity).animNewPopupView()
    }


    /**
     * Dispatches on the request code; a branch only acts on RESULT_OK with the extra key it
     * expects, so a cancelled editor or a result without that key leaves USER_ME and the screen
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("TEST", "onActivityResult() called with: requestCode = [$requestCode], resultCode = [$resultCode], data = [$data]")
        when (requestCode) {
            EditUserMediaActivity.REQUEST_EDIT_PROFILE, EditUserMediaActivity.REQUEST_CODE ->
                if (resultCode == Activity.RESULT_OK) {
                    // The key must map to a non-null User, because USER_ME is asserted non-null on
                    // the line after it is stored.
                    if (data?.extras != null && data.extras!!.containsKey("EditUserMediaActivity.USER")) {
                        UiCacheMemory.USER_ME = data.extras!!.getParcelable("EditUserMediaActivity.USER")
                        // USER_ME is updated before the presenter call, so editors opened
                        // afterwards start from the edited user.
                        presenter?.updateUser(UiCacheMemory.USER_ME!!)
                    }
                }
            // 1010 is the request code of the hobbies, personal info and social network editors.
            EditUserDetailInfoActivity.REQUEST_CODE, 1010 ->
                if (resultCode == Activity.RESULT_OK) {
                    // Results from the detail-info editor and from the editors using 1010 are all
                    // read under the EditUserDetailInfoFragment.USER key.
                    if (data?.extras != null && data.extras!!.containsKey(EditUserDetailInfoFragment.USER)) {
                        UiCacheMemory.USER_ME = data.extras!!.getParcelable(EditUserDetailInfoFragment.USER)
                        presenter?.updateUser(UiCacheMemory.USER_ME!!)
                    }
                }
            // Covers all four soft-skills groups (languages, career, experience, skills), whose
            // results are read under one shared key.
            EditUserDetailSoftSkillsActivity.REQUEST_CODE ->
                if (resultCode == Activity.RESULT_OK) {
                    if (data?.extras != null && data.extras!!.containsKey("EditUserDetailSoftSkillsActivity.USER")) {
                        UiCacheMemory.USER_ME = data.extras!!.getParcelable("EditUserDetailSoftSkillsActivity.USER")
                        presenter?.updateUser(UiCacheMemory.USER_ME!!)
                    }
                }
            // Hard-skills results are read under that editor's own key and handled like the other
            // branches.
            EditUserDetailHardskillsActivity.REQUEST_CODE ->
                if (resultCode == Activity.RESULT_OK) {
                    if (data?.extras != null && data.extras!!.containsKey("EditUserDetailHardskillsActivity.USER")) {
                        UiCacheMemory.USER_ME = data.extras!!.getParcelable("EditUserDetailHardskillsActivity.USER")
                        presenter?.updateUser(UiCacheMemory.USER_ME!!)
                    }
                }
        }
    }
}
