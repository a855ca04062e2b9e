/*
 * Lists a user's hard skills in a vertical RecyclerView. The presenter calls showInfo with the
 * user. When the skill list is null or empty, a single placeholder skill carrying a "no hard
 * skills" message is added before the adapter is built. onActivityResult takes an edited user back
 * from the edit screen, stores it as the cached signed-in user and passes it to the presenter,
 * which re-renders through showInfo.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.detail_hardskills

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pt.talvenor.bravon.core.kit.domain.entity.HardSkills
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.HardSkillsListAdapter
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_hardskills.EditUserDetailHardskillsActivity

class UserDetailHardSkillsFragment : BaseFragment<UserDetailHardSkillsContract.Presenter>(), UserDetailHardSkillsContract.View {
    private var mAdapter: HardSkillsListAdapter? = null
    lateinit var hardskillsList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the soft keyboard hidden while this screen is shown.
        activity?.getWindow()?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_detail_hardskills, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before the superclass call, so the field is already set when any code in
        // BaseFragment.onViewCreated runs.
        hardskillsList = view.findViewById<RecyclerView>(R.id.hardskillsList)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showInfo(user: User, isMe : Boolean) {
        // Skips rendering when the fragment is not attached, since getString and context depend on
        // it being attached.
        if (isAdded) {
            val users = user

            // A null list and an empty list both count as zero here.
            if ((users?.hardSkills?.size ?: 0) == 0){
                val hardSkills = HardSkills()
                // Uses the "you" string when the presenter reports the viewer's own profile;
                // otherwise, or with no presenter, it uses the user's first name. For example,
                // viewing another member named Ana gives her first name.
                hardSkills.name = getString(R.string.no_hard_skills, (presenter?.isOwnerProfile() ?: false).let { if (it) getString(R.string.you) else users.firstName } )

                if (users.hardSkills == null)
                    users.hardSkills = ArrayList<HardSkills>()

                // This mutates the passed User itself, so the presenter's copy also holds the
                // placeholder afterwards. A later showInfo with that same object finds size 1 and
                // adds no second placeholder.
                users.hardSkills?.add(hardSkills)
            }

            // A new adapter and layout manager are created on every call, so each update rebuilds
            // the whole list.
            mAdapter = HardSkillsListAdapter(context, users?.hardSkills ?: ArrayList(), null)
            hardskillsList?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            hardskillsList?.adapter = mAdapter
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.e("TEST", "onActivityResult() called with: requestCode = [$requestCode], resultCode = [$resultCode], data = [$data]")

        when (requestCode) {
            // This is the edit-hard-skills request. Only RESULT_OK with the user extra is handled:
            // the edited user becomes the cached signed-in user and is pushed to the presenter.
            EditUserDetailHardskillsActivity.REQUEST_CODE -> when (resultCode) {
                Activity.RESULT_OK -> {
                    val extras = data?.extras
                    // This key string must match the one the edit activity stores its result
                    // under.
                    if (extras != null && extras.containsKey("EditUserDetailHardskillsActivity.USER")) {
                        UiCacheMemory.USER_ME = extras.getParcelable<User>("EditUserDetailHardskillsActivity.USER")

                        presenter?.updateUser(UiCacheMemory.USER_ME!!)
                    }
                }
            }
        }
    }

    companion object {
        val TAG = UserDetailHardSkillsFragment::class.java.name
        val USER = "UserDetailHardSkillsFragment.USER"


        fun newInstance(user: User): UserDetailHardSkillsFragment {
            val args = Bundle()
            val fragment = UserDetailHardSkillsFragment()
            args.putParcelable(USER, user)
            fragment.arguments = args
            return fragment
        }

    }
}
