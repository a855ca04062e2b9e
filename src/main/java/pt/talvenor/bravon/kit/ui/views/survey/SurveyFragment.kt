/*
 * Shows one survey as a header describing its context (a description, a target user or a target
 * team) above a scrolling list of questions, with swipe-to-refresh and submission. The presenter
 * drives the screen through the contract methods: it fills the header, builds the list with
 * initList, fills it with setList, toggles the spinner and switches between the empty and content
 * panels. User actions go the other way: a swipe calls onRefresh and a submit from the adapter
 * calls onClickSubmit, and both are passed to the presenter. Once the presenter reports a
 * successful submission, a dialog opens, and closing it returns the survey to the hosting
 * SurveyActivity.
 */
package pt.talvenor.bravon.kit.ui.views.survey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.entity.SurveyAnswer
import pt.talvenor.bravon.core.kit.domain.entity.SurveyContext
import pt.talvenor.bravon.core.kit.domain.entity.SurveyQuestion
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.SurveyListAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.dialog.DialogSurveySubmitedFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.tools.views.CircleImageView

class SurveyFragment : BaseFragment<SurveyContract.Presenter>(),
    SurveyContract.View,
    SwipeRefreshLayout.OnRefreshListener,
    SurveyListAdapter.OnSummitSurveyListener {

    companion object {
        // Argument Keys
        val TAG = SurveyFragment::class.java.name
        /**
         * Bundle key under which newInstance stores the Parcelable survey in the fragment
         * arguments.
         */
        const val SURVEY = "SurveyFragment.SURVEY"
        // FragmentBuilder
        fun newInstance(survey: Survey): SurveyFragment {
            // Passing the survey through arguments rather than a constructor lets Android rebuild
            // the fragment with the same survey after recreation.
            val args = Bundle()
            val fragment = SurveyFragment()
            args.putParcelable(SURVEY, survey)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays null until initList runs. Until then setList updates nothing, and showList's itemCount
     * check is false because null is not equal to 0.
     */
    private var mAdapter: SurveyListAdapter? = null

    /**
     * Every view field below is assigned in onViewCreated. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView
    lateinit var surveyRefresh: SwipeRefreshLayout
    lateinit var surveyList: RecyclerView
    lateinit var surveyContextDescriptionLayout: View
    lateinit var surveyContextUserLayout: View
    lateinit var surveyContextTeamLayout: View
    lateinit var surveyContextDescription: AppTextView
    lateinit var surveyContextUserImage: CircleImageView
    lateinit var surveyContextUserName: AppTextView
    lateinit var surveyContextUserRole: AppTextView
    lateinit var surveyContextTeamLetters: AppTextView
    lateinit var surveyContextTeamName: AppTextView
    lateinit var surveyContextTeamMembers: AppTextView


    // *********************************************************************************************
    //region LIFECYCLE
    // *********************************************************************************************

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the framework never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_survey, container, false)
        return view
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Bind views
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        surveyRefresh = view.findViewById(R.id.surveyRefresh)
        surveyList = view.findViewById(R.id.surveyList)
        surveyContextDescriptionLayout = view.findViewById(R.id.surveyContextDescriptionLayout)
        surveyContextUserLayout = view.findViewById(R.id.surveyContextUserLayout)
        surveyContextTeamLayout = view.findViewById(R.id.surveyContextTeamLayout)
        surveyContextDescription = view.findViewById(R.id.surveyContextDescription)
        surveyContextUserImage = view.findViewById(R.id.surveyContextUserImage)
        surveyContextUserName = view.findViewById(R.id.surveyContextUserName)
        surveyContextUserRole = view.findViewById(R.id.surveyContextUserRole)
        surveyContextTeamLetters = view.findViewById(R.id.surveyContextTeamLetters)
        surveyContextTeamName = view.findViewById(R.id.surveyContextTeamName)
        surveyContextTeamMembers = view.findViewById(R.id.surveyContextTeamMembers)

        // SwipeRefreshLayout
        surveyRefresh.setOnRefreshListener(this)
        surveyRefresh.setColorSchemeResources(
            R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3
        )

        // Show Panels
        noContent.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
        // The two panels are exclusive: offline shows noContent and hides the list, online does
        // the reverse.
        contentList.visibility = if (Utils.isOnline(context)) View.VISIBLE else View.GONE

        // Runs after every lateinit view is bound, so all fields are set by the time the base
        // class handles onViewCreated.
        super.onViewCreated(
            view,
            savedInstanceState
        )
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.actionSave) {
            // Nothing handled here; falls through to the default handling
        }

        return super.onOptionsItemSelected(item)
    }

    //endregion
    // *********************************************************************************************
    //region CONTRACT
    // *********************************************************************************************

    override fun showSurveyContext(surveyContext: SurveyContext) {

        // Each of the three header sections hides on its own: the description when it is null or
        // empty, and the user or team block when its target is null.
        val hideSurveyContextDescription = surveyContext.description.isNullOrEmpty()
        surveyContextDescriptionLayout.visibility =
                if (hideSurveyContextDescription) View.GONE else View.VISIBLE
        surveyContextUserLayout.visibility =
                if(surveyContext.targetUser == null) View.GONE else View.VISIBLE
        surveyContextTeamLayout.visibility =
                if(surveyContext.targetTeam == null) View.GONE else View.VISIBLE

        // Set Context Description
        surveyContextDescription.text = surveyContext.description

        // Set Context User Data
        Glide.with(context)
            .load(surveyContext.targetUser?.image?.thumb)
            .placeholder(R.drawable.ic_no_user_image)
            .into(surveyContextUserImage)
        // These calls are null-safe, so a missing target user leaves empty text in a section that
        // is already hidden.
        surveyContextUserName.text = surveyContext.targetUser?.fullName
        surveyContextUserRole.text = surveyContext.targetUser?.title

        // Set Context Team Data
        surveyContextTeamLetters.text = Utils.getShortName(surveyContext.targetTeam?.name)
        // Team letters and name both derive from the same name, which may be null when there is no
        // target team.
        surveyContextTeamName.text = surveyContext.targetTeam?.name
        // A missing team counts as 0. For example, 5 users gives members_amount formatted with 5,
        // while 0 or a null team gives no_members.
        val teamCount = surveyContext.targetTeam?.teamUsers ?: 0
        surveyContextTeamMembers.text =
                if(teamCount > 0) getString(R.string.members_amount, teamCount) else getString(R.string.no_members)
    }

    override fun showNoContent(isOnline: Boolean) {
        // Show Panels
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE
        // Visibility of the offline notice comes from Utils.isOnline at the moment of the call.
        noInternetConnection.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
    }

    override fun showList() {
        // Show Panels
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        // Fetch Feed
        if (mAdapter?.itemCount == 0) {
            // The first page (offset 0, size 30) is requested only when an adapter exists and is
            // still empty, so returning to the list does not reload questions already shown.
            getPresenter()?.loadList(0, 30, false)
        }
    }

    /**
     * Each call builds a fresh adapter and replaces the previous one, dropping whatever it held.
     */
    override fun initList(wallType: String, questions: ArrayList<SurveyQuestion>, total: Int) {
        // Set Adapter
        mAdapter = SurveyListAdapter(
            context,
            Utils.getScreenWith(activity, 1),
            wallType,
            questions,
            this
        )
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        surveyList.layoutManager = linearLayoutManager
        surveyList.isNestedScrollingEnabled = false
        surveyList.adapter = mAdapter

        // Fetch Feed
        if (questions.size == 0) {
            // An empty initial question list triggers the same first-page request that showList
            // uses.
            getPresenter()?.loadList(0, 30, false)
        }
    }

    /**
     * The subtitle counts the questions passed in, not total. For example, 12 questions formats
     * num_questions with 12. The cast requires the host to be a BasicActivity and otherwise throws
     * ClassCastException.
     */
    override fun setList(questions: ArrayList<SurveyQuestion>, total: Int) {
        // Update Adapter
        mAdapter?.update(questions)
        (activity as BasicActivity).setSubTitleToolBar(getString(R.string.num_questions, questions.size))
    }

    override fun setRefreshing(enabled: Boolean) {
        // Lets the presenter start and stop the swipe spinner, including hiding it after a load
        // finishes.
        surveyRefresh.isRefreshing = enabled
    }

    override fun onRefresh() {
        // A swipe requests the first page again, with true as the third argument where the other
        // load calls pass false.
        getPresenter()?.loadList(0, 30, true)
    }

    override fun onClickSubmit(answers: ArrayList<SurveyAnswer>) {
        // The adapter collects the answers and calls this method, and the fragment only forwards
        // them to the presenter.
        getPresenter()?.submitSurvey(answers)
    }

    override fun surveySumitted() {
        // Runs after the presenter confirms the submission. The dialog belongs to the child
        // fragment manager, so it is tied to this fragment.
        DialogSurveySubmitedFragment.showInstance(childFragmentManager, object : DialogSurveySubmitedFragment.OnCloseSurveyListener {
            override fun onCloseSurvey(status: Boolean) {
                // The survey is handed back whatever status the dialog reports. The host must be a
                // SurveyActivity, and getSurvey must not return null, otherwise the non-null
                // assertion throws.
                if (getPresenter() != null) {
                    (activity as SurveyActivity).setResultBack(getPresenter()!!.getSurvey()!!)
                }
            }
        })
    }

    //endregion
}
