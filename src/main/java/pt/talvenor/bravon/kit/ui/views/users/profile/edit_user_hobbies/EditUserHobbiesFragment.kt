/*
 * Lets the user edit their list of hobbies, as the view half of a view/presenter pair. The
 * presenter supplies the user, and showUserInfo fills a header card and a removable list that is
 * bound to that user's hobbyList. A dialog adds entries, and the list's remove callback deletes
 * them; both change the cached user's list in place and then refresh the adapter. The save menu
 * item passes that user to the presenter's uploadUser, and uploadSuccess returns the server's copy
 * to the calling activity as its result and closes it.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_hobbies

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.SimpleRemovalAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.dialog.DialogAddInputTextFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_info.EditUserDetailInfoFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_media.EditUserMediaActivity
import pt.talvenor.tools.views.CircleImageView

/**
 * The fragment is its own click listener and the adapter's removal listener, so every hobby edit
 * comes back through this fragment's user field.
 */
class EditUserHobbiesFragment : BaseFragment<EditUserHobbiesContract.Presenter>(),
    EditUserHobbiesContract.View, View.OnClickListener, SimpleRemovalAdapter.OnRemoveListItemListener {

    lateinit var userDetailImage: CircleImageView
    lateinit var userDetailName: AppTextView
    lateinit var userDetailTitle: AppTextView
    lateinit var userDetailRatingNumber: AppTextView
    lateinit var userDetailRating: RatingBar
    lateinit var userDetail: View

    lateinit var hobbiesList: RecyclerView
    lateinit var hobbiesListAdapter: SimpleRemovalAdapter
    /**
     * Set from the presenter in onCreate. Edits change its hobbyList, and validate's `!!` needs it
     * to be non-null when save is chosen.
     */
    var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setHasOptionsMenu(true)
        // With `presenter?.`, user stays null if no presenter is attached by the time the fragment
        // is created.
        user = presenter?.getUserProfile()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_user_hobbies, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        userDetailImage = view.findViewById(R.id.userDetailImage)
        userDetailName = view.findViewById(R.id.userDetailName)
        userDetailTitle = view.findViewById(R.id.userDetailTitle)
        userDetailRatingNumber = view.findViewById(R.id.userDetailRatingNumber)
        userDetailRating = view.findViewById(R.id.userDetailRating)
        hobbiesList = view.findViewById(R.id.hobbiesList)
        userDetail = view.findViewById(R.id.userDetail)
        view.findViewById<View>(R.id.addHobbiesButton).setOnClickListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_save, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionSave)
            // Save only starts the upload. The outcome arrives later through uploadSuccess or the
            // presenter's error path, and the menu event is still passed on to super.
            validate()
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        (activity as BasicActivity).hideKeyboard()
    }

    override fun showUserInfo(user: User, fieldsGroup: Int) {
        (activity as BasicActivity).hideKeyboard()
        userDetail.visibility = View.GONE
        val aq = AQuery(context)
        // A null image, a null thumb and an empty thumb all fall back to the bundled placeholder
        // drawable.
        if (!user.image?.thumb.isNullOrEmpty()) {
            aq.id(userDetailImage)
                .image(user.image?.thumb, true, true, 0, R.drawable.ic_no_user_image, null, -2)
        } else {
            userDetailImage.setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null)
            )
        }
        userDetailName.text = user.username ?: ""
        // Only the ADMIN and USER roles show a title, capitalized. Any other role, including null,
        // shows an empty string.
        userDetailTitle.text = when {
            user.role == User.ROLE.ADMIN.role -> user.role?.capitalize()
            user.role == User.ROLE.USER.role -> user.role?.capitalize()
            else -> ""
        }
        // Missing rating data shows zero stars and a total of 0.
        userDetailRating.rating = user.rating?.value ?: 0f
        userDetailRatingNumber.text = getString(R.string.rating_amount, user.rating?.total ?: 0)
        // The list is created on the user object itself. When this is the same object as the
        // fragment's user field, the later add and remove calls through user?.hobbyList have a
        // list to change, and the adapter shares it.
        if (user.hobbyList == null)
            user.hobbyList = ArrayList()
        hobbiesListAdapter = SimpleRemovalAdapter(
            context,
            1,
            user.hobbyList ?: ArrayList(),
            this
        )
        hobbiesList.setHasFixedSize(true)
        hobbiesList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        hobbiesList.adapter = hobbiesListAdapter
    }

    override fun uploadSuccess(user: User) {
        this.user = user
        val intent = Intent()
        // The updated user goes back under EditUserDetailInfoFragment's USER key, so the caller
        // must read the result with that key.
        intent.putExtra(EditUserDetailInfoFragment.USER, this.user)
        activity?.setResult(Activity.RESULT_OK, intent)
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.successfully_updated))
        activity?.finish()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.userDetailImage -> onUserImageClicked()
            R.id.addHobbiesButton -> {
                DialogAddInputTextFragment.showInstance(
                    childFragmentManager,
                    getString(R.string.add_hobby),
                    getString(R.string.add_hobby_description),
                    null,
                    null,
                    object : DialogAddInputTextFragment.OnAddInputTextListener {
                        override fun onAddText(inputText: String) {
                            // Entries are added as typed, and duplicates are allowed. If user or
                            // hobbyList is null, the text is dropped, but the adapter is still
                            // refreshed with an empty list.
                            user?.hobbyList?.add(inputText)
                            hobbiesListAdapter.update(user?.hobbyList ?: ArrayList())
                        }

                        override fun onCancel() {
                        }
                    },
                    getString(R.string.hobbies),
                    R.drawable.ic_hobbies
                )
            }
        }
    }

    private fun validate() {
        presenter?.uploadUser(user!!)
    }

    private fun onUserImageClicked() {
        startActivityForResult(EditUserMediaActivity.startIntent(context, presenter!!.getUserProfile(), EditUserMediaActivity.SHOW_ALL), EditUserMediaActivity.REQUEST_EDIT_PROFILE)
        (activity as BasicActivity).animNewPopupView()
    }

    /**
     * The entry is removed by position, and item is ignored. The position must therefore match the
     * order of the list the adapter was given.
     */
    override fun onRemoveItem(view: View, position: Int, item: String) {
        user?.hobbyList?.removeAt(position)
        hobbiesListAdapter.update(user?.hobbyList ?: ArrayList())
    }

    companion object {
        val TAG = EditUserHobbiesFragment::class.java.name
        private const val USER = "EditUserHobbiesFragment.USER"

        /**
         * Stores the user as a Parcelable argument under USER. The fragment's own user field is
         * filled from the presenter in onCreate, not from these arguments.
         */
        fun newInstance(user: User): EditUserHobbiesFragment {
            val args = Bundle()
            val fragment = EditUserHobbiesFragment()
            args.putParcelable(USER, user)
            fragment.arguments = args
            return fragment
        }
    }
}
