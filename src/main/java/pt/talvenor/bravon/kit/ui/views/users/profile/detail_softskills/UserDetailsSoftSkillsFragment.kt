/*
 * Shows a user's soft-skills profile as read-only form fields, and lets the profile's owner open
 * an editor for it. showInfo, part of the View contract, takes a User and whether it is the
 * signed-in user. It fills a three-column language grid and turns each soft-skills value into
 * display text, using "-" when a value is missing. The view fields are bound in onViewCreated
 * before super.onViewCreated runs, so they are already set when the base class's onViewCreated
 * runs. The edit button opens the edit activity with the cached current user. If that activity
 * returns RESULT_OK with a user extra, that user replaces UiCacheMemory.USER_ME and is passed to
 * presenter.updateUser.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.detail_softskills

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.LanguageListAdapter
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_softskills.EditUserDetailSoftSkillsActivity

/**
 * Acts as the contract's View and as its own click listener; editBtn is the only view that gets
 * this listener.
 */
class UserDetailsSoftSkillsFragment :
        BaseFragment<UserDetailSoftSkillsContract.Presenter>(),
        UserDetailSoftSkillsContract.View,
        View.OnClickListener
{
    // Gets a new adapter and layout manager on every showInfo call, so each call replaces the
    // grid's contents.
    lateinit var languagesList: RecyclerView
    // Stays null until showInfo runs while the fragment is added.
    var mAdapter: LanguageListAdapter? = null

    // Each field pairs a layout wrapper with its EditTextForm, and showInfo disables both, so
    // these work only as read-only displays.
    lateinit var experienceLayout: TextInputLayoutForm
    lateinit var experience: EditTextForm

    lateinit var experienceDomainsLayout: TextInputLayoutForm
    lateinit var experienceDomains: EditTextForm

    lateinit var positiveSkillsLayout: TextInputLayoutForm
    lateinit var positiveSkills: EditTextForm

    lateinit var negativeSkillsLayout: TextInputLayoutForm
    lateinit var negativeSkills: EditTextForm

    lateinit var communicationsLayout: TextInputLayoutForm
    lateinit var communications: EditTextForm

    lateinit var preferredWorkTimeLayout: TextInputLayoutForm
    lateinit var preferredWorkTime: EditTextForm

    lateinit var transportLayout: TextInputLayoutForm
    lateinit var transport: EditTextForm

    lateinit var qualitiesLayout: TextInputLayoutForm
    lateinit var qualities: EditTextForm

    lateinit var backwardsLayout: TextInputLayoutForm
    lateinit var backwards: EditTextForm

    lateinit var careerWishesLayout: TextInputLayoutForm
    lateinit var careerWishes: EditTextForm

    lateinit var othersLayout: TextInputLayoutForm
    lateinit var others: EditTextForm

    // Visible only when showInfo is told the profile belongs to the signed-in user.
    lateinit var editBtn: ImageView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the soft-input mode on the host activity's window, so it affects the whole activity
        // and not just this fragment.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }


    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_user_detail_softskills, container, false)


    // The lateinit fields must all be assigned here before showInfo reads them, or it throws
    // UninitializedPropertyAccessException.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        languagesList = view.findViewById(R.id.languagesList)

        experienceLayout = view.findViewById(R.id.experienceLayout)
        experience = view.findViewById(R.id.experience)

        experienceDomainsLayout = view.findViewById(R.id.experienceDomainsLayout)
        experienceDomains = view.findViewById(R.id.experienceDomains)

        communicationsLayout = view.findViewById(R.id.communicationsLayout)
        communications = view.findViewById(R.id.communications)

        preferredWorkTimeLayout = view.findViewById(R.id.preferredWorkTimeLayout)
        preferredWorkTime = view.findViewById(R.id.preferredWorkTime)

        transportLayout = view.findViewById(R.id.transportLayout)
        transport = view.findViewById(R.id.transport)

        qualitiesLayout = view.findViewById(R.id.qualitiesLayout)
        qualities = view.findViewById(R.id.qualities)

        backwardsLayout = view.findViewById(R.id.backwardsLayout)
        backwards = view.findViewById(R.id.backwards)

        careerWishesLayout = view.findViewById(R.id.careerWishesLayout)
        careerWishes = view.findViewById(R.id.careerWishes)

        othersLayout = view.findViewById(R.id.othersLayout)
        others = view.findViewById(R.id.others)

        editBtn = view.findViewById(R.id.edit)

        positiveSkillsLayout = view.findViewById(R.id.positiveSkillsLayout)
        positiveSkills = view.findViewById(R.id.positiveSkills)

        negativeSkillsLayout = view.findViewById(R.id.negativeSkillsLayout)
        negativeSkills = view.findViewById(R.id.negativeSkills)

        editBtn.setOnClickListener(this)

        super.onViewCreated(view, savedInstanceState)


    }

    override fun showInfo(user: User, isUserMe: Boolean) {
        // If the fragment is not added, the call does nothing; getString and context in the code
        // below need an attached fragment.
        if(isAdded) {
            when(isUserMe){
                true ->{
                    editBtn.visibility = View.VISIBLE
                }
                else -> {
                    editBtn.visibility = View.GONE
                }
            }

            // A null language list becomes an empty ArrayList, so the adapter always gets a
            // non-null list.
            val languages = when(user.softSkills?.languages) {
                null -> ArrayList()
                else -> user.softSkills?.languages!!
            }

            mAdapter = LanguageListAdapter(context, languages, null)
            languagesList.setHasFixedSize(true)
            // Three columns, filled in rows from top to bottom.
            languagesList.layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            languagesList.adapter = mAdapter

            experienceLayout.isEnabled = false
            experience.isEnabled = false
            // Unlike the other fields, this one gets no "-" fallback: a null experienceTime passes
            // null to setText, which leaves the field empty.
            experience.setText(user.softSkills?.experienceTime?.toString())

            // A null value becomes an empty list; any other value must be an ArrayList at runtime
            // for the cast to succeed.
            val experienceDomainsList: ArrayList<String> = (when (user.softSkills?.experienceDomain) {
                null -> ArrayList()
                else -> user.softSkills?.experienceDomain
            }) as ArrayList<String>


            // Joins the items with ", " and then drops the trailing two characters, e.g.
            // ["Sales","IT"] gives "Sales, IT, " and then "Sales, IT".
            var experienceDomainsListString = ""
            for(item in experienceDomainsList)
                experienceDomainsListString += "$item, "

            // An empty list leaves the string empty, so there is nothing to trim and the field
            // shows "-".
            if(experienceDomainsListString.isNotEmpty())
                experienceDomainsListString = experienceDomainsListString.substring(0, experienceDomainsListString.length - 2)

            experienceDomainsLayout.isEnabled = false
            experienceDomains.isEnabled = false
            experienceDomains.setText( if(experienceDomainsListString.isNotEmpty()) experienceDomainsListString else "-")

            // Same null-to-empty, join and trim steps as for experience domains.
            val positiveSkillsList: ArrayList<String> = (when (user.softSkills?.positiveSkills) {
                null -> ArrayList()
                else -> user.softSkills?.positiveSkills
            }) as ArrayList<String>

            var positiveSkillsListString = ""
            for(item in positiveSkillsList)
                positiveSkillsListString += "$item, "

            if(positiveSkillsListString.isNotEmpty())
                positiveSkillsListString = positiveSkillsListString.substring(0, positiveSkillsListString.length - 2)

            positiveSkillsLayout.isEnabled = false
            positiveSkills.isEnabled = false
            positiveSkills.setText( if(positiveSkillsListString.isNotEmpty()) positiveSkillsListString else "-")

            // Same join steps again, e.g. ["Impatient"] gives "Impatient, " and then "Impatient".
            val negativeSkillsList: ArrayList<String> = (when (user.softSkills?.negativeSkills) {
                null -> ArrayList()
                else -> user.softSkills?.negativeSkills
            }) as ArrayList<String>

            var negativeSkillsListString = ""
            for(item in negativeSkillsList)
                negativeSkillsListString += "$item, "

            if(negativeSkillsListString.isNotEmpty())
                negativeSkillsListString = negativeSkillsListString.substring(0, negativeSkillsListString.length - 2)

            negativeSkillsLayout.isEnabled = false
            negativeSkills.isEnabled = false
            negativeSkills.setText( if(negativeSkillsListString.isNotEmpty()) negativeSkillsListString else "-")


            communicationsLayout.isEnabled = false
            communications.isEnabled = false
            // Only a true mobileAbroad shows the mobile_abroad text; false and null both show "-".
            communications.setText( if(user.softSkills?.mobileAbroad == true) getString(R.string.mobile_abroad) else "-")


            preferredWorkTimeLayout.isEnabled = false
            preferredWorkTime.isEnabled = false
            // Tags that getWorkTime does not recognise, and a null tag, give null, which shows as
            // "-".
            preferredWorkTime.setText( getWorkTime(user.softSkills?.workTime) ?: "-")

            transportLayout.isEnabled = false
            transport.isEnabled = false
            transport.setText( getVehicle(user.softSkills?.vehicle) ?: "-")


            qualitiesLayout.isEnabled = false
            qualities.isEnabled = false
            // Only null falls back to "-"; an empty string is shown as is.
            qualities.setText( user.softSkills?.qualities ?: "-")

            backwardsLayout.isEnabled = false
            backwards.isEnabled = false
            backwards.setText( user.softSkills?.backwards ?: "-")

            careerWishesLayout.isEnabled = false
            careerWishes.isEnabled = false
            careerWishes.setText( user.softSkills?.careerWishes ?: "-")

            othersLayout.isEnabled = false
            others.isEnabled = false
            others.setText( user.softSkills?.others ?: "-")

        }
    }

    // Turns a stored vehicle tag into its localized label. Matching is exact and case-sensitive,
    // so "Car" or a null tag gives null.
    private fun getVehicle(tag: String?): String? = when(tag){
        "on_foot" -> getString(R.string.on_foot)
        "subway" -> getString(R.string.subway)
        "bicycle" -> getString(R.string.bicycle)
        "bus" -> getString(R.string.bus)
        "car" -> getString(R.string.car)
        "ship" -> getString(R.string.ship)
        "taxi" -> getString(R.string.taxi)
        "plane" -> getString(R.string.plane)
        "train" -> getString(R.string.train)
        "truck" -> getString(R.string.truck)
        "motorcycle" -> getString(R.string.motorcycle)
        else -> null
    }

    // Keys are matched verbatim, e.g. "7h-16h" maps to t7h_16h, while "7-16h" would give null and
    // the field would show "-".
    private fun getWorkTime(tag: String?): String? = when(tag){
        "Other" -> getString(R.string.other)
        "10-19h" -> getString(R.string.t10h_19h)
        "7h-16h" -> getString(R.string.t7h_16h)
        "8h-17h" -> getString(R.string.t8h_17h)
        "9h-18h" -> getString(R.string.t9h_18h)
        else -> null
    }

    override fun onClick(v: View?) {
        // Only the edit button's id is handled; clicks with any other id, or a null view, are
        // ignored.
        when(v?.id) {
            R.id.edit -> {
                val i = Intent(context, EditUserDetailSoftSkillsActivity::class.java)
                // Sends the cached current user, not necessarily the User last given to showInfo.
                // The extra key must match the one read in onActivityResult.
                i.putExtra("EditUserDetailSoftSkillsActivity.USER", UiCacheMemory.USER_ME)
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(i, EditUserDetailSoftSkillsActivity.REQUEST_CODE)
                // Called right after the start so the new activity's entry and this screen's exit
                // use these animations.
                activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
            // Every result is logged, whatever its request code.
            Log.e("TEST", "onActivityResult() called with: requestCode = [$requestCode], resultCode = [$resultCode], data = [$data]")

        // Only a RESULT_OK from the edit activity that carries the user extra changes anything; a
        // cancel or a missing extra leaves the cache and the presenter untouched.
        when(requestCode){
            EditUserDetailSoftSkillsActivity.REQUEST_CODE -> {
                if(resultCode == Activity.RESULT_OK){
                    val extras = data?.extras
                    if(extras != null){
                        if(extras.containsKey("EditUserDetailSoftSkillsActivity.USER")){
                            // The returned user replaces the shared cache before the presenter
                            // sees it, so later edit clicks send this updated user.
                            UiCacheMemory.USER_ME = extras.getParcelable("EditUserDetailSoftSkillsActivity.USER")
                            // presenter is nullable, so the update is skipped when it is absent.
                            presenter?.updateUser(UiCacheMemory.USER_ME!!)
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Argument key under which newInstance stores the user.
         */
        private val USER = "UserDetailsSoftSkillsFragment.USER"
        /**
         * The fully qualified class name, usable as a fragment transaction tag.
         */
        val TAG: String = UserDetailsSoftSkillsFragment::class.java.name

        /**
         * Puts the user into the fragment's arguments Bundle as a Parcelable; the fragment's
         * display is still filled in by showInfo.
         */
        fun newInstance(user: User): UserDetailsSoftSkillsFragment {
            val fragment = UserDetailsSoftSkillsFragment()
            val bundle = Bundle()
            bundle.putParcelable(USER, user)
            fragment.arguments = bundle
            return fragment
        }
    }

}
