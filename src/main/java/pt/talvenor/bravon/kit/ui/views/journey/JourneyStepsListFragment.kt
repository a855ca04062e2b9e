/*
 * Shows one journey as a header (image, title, description, progress, price and buy button) above
 * a list of its steps, and opens the right screen when a step is tapped. A presenter supplied by
 * the base fragment loads the journey, its steps and each step's game, survey or course, then
 * calls back into the view methods here to fill the header and the adapter. Step screens are
 * started for a result, and the list is reloaded when one returns with the contract's request code
 * or when a game screen was left. Buying a journey goes through the in-app purchase service, and a
 * confirmed purchase is handed to the presenter and then reflected locally as paid.
 */
package pt.talvenor.bravon.kit.ui.views.journey

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.bumptech.glide.Glide
import java.util.Locale
import kotlin.math.roundToInt
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.core.kit.domain.entity.Journey
import pt.talvenor.bravon.core.kit.domain.entity.JourneyStep
import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.services.inAppPurchase.InAppPurchaseService
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.journey.JourneyStepListAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.CourseDetailActivity
import pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_list.CandidateListActivity
import pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.CrossellingGameDetailsActivity
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.ScoringGameDetailActivity
import pt.talvenor.bravon.kit.ui.views.survey.SurveyActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_hardskills.EditUserDetailHardskillsActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_hobbies.EditUserHobbiesActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_info.EditUserDetailInfoActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_media.EditUserMediaActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_personal_info.EditUserPersonalInfoActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_social_media.EditUserSocialNetworkActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_softskills.EditUserDetailSoftSkillsActivity

/**
 * Acts as the contract's view, the adapter's step click listener, the pull-to-refresh listener and
 * the buy button's click listener.
 */
class JourneyStepsListFragment : BaseFragment<JourneyStepsListContract.Presenter>(),
        JourneyStepsListContract.View,
        JourneyStepListAdapter.OnClickStepListener,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    companion object {

        /**
         * Public tag built from the class name, usable when adding or finding this fragment in a
         * fragment manager.
         */
        val TAG = JourneyStepsListFragment::class.java.name
        /**
         * Bundle key under which newInstance stores the journey as a Parcelable.
         */
        private const val JOURNEY = "JourneyStepsListFragment.JOURNEY"

        /**
         * Creates the fragment with the journey packed into its arguments, so the journey is still
         * there when the system recreates the fragment from its saved arguments.
         */
        fun newInstance(journey: Journey): JourneyStepsListFragment {
            val args = Bundle()
            args.putParcelable(JOURNEY, journey)
            val fragment = JourneyStepsListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView

    lateinit var stepGridListRefresh: SwipeRefreshLayout
    lateinit var stepGridList: RecyclerView

    /**
     * Built in initList, so addToList, setList and journeySuccessfullyPurchased throw if they run
     * before the list was first initialised.
     */
    private lateinit var mAdapter: JourneyStepListAdapter
    /**
     * Starts at 2 and is recomputed in onViewCreated from the screen width; the step list itself
     * is laid out with a single-column linear layout manager.
     */
    private var numberColumns = 2

    lateinit var journeyImage: ImageView
    lateinit var journeyTitle: AppTextView
    lateinit var journeyProgress: ProgressBar
    lateinit var journeyProgressValue: AppTextView
    lateinit var journeyPrice: TextView
    lateinit var buyButton: Button
    lateinit var journeyDescription: AppTextView

    /**
     * Set when a game screen is launched from a step, so that the next onResume reloads the list
     * once and clears the flag.
     */
    private var isInGame = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_journey_step_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)

        stepGridListRefresh = view.findViewById(R.id.stepGridListRefresh)
        stepGridList = view.findViewById(R.id.stepGridList)

        journeyImage = view.findViewById(R.id.journeyImage)
        journeyTitle = view.findViewById(R.id.journeyTitle)
        journeyProgress = view.findViewById(R.id.journeyProgress)
        journeyProgressValue = view.findViewById(R.id.journeyProgressValue)
        journeyPrice = view.findViewById(R.id.journeyPrice)
        buyButton = view.findViewById(R.id.buyButton)
        journeyDescription = view.findViewById(R.id.journeyDescription)

        stepGridListRefresh.setOnRefreshListener(this)
        stepGridListRefresh.setColorSchemeResources(
                R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3)

        // Asks Utils for a span count from the recommended journey item width, with 2 passed as
        // the fallback value.
        numberColumns = Utils.getSpanColumns(activity,
                resources.getDimension(R.dimen.recommended_width_journey).toFloat(), 2)

        buyButton.setOnClickListener(this)

        // Shows the empty state right away when offline, before any data arrives; the presenter's
        // later calls can switch it back.
        noContent.visibility = if (!isOnline()) View.VISIBLE else View.GONE
        contentList.visibility = if (!isOnline()) View.GONE else View.VISIBLE

        // Every lateinit view is assigned before the base class runs its own onViewCreated, so
        // anything it triggers can use them.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // This reload happens on any resume after a game was opened, whatever the game screen
        // returned, and it can come on top of the reload done in onActivityResult.
        if (isInGame) {
            isInGame = false
            presenter?.loadList(true)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buyButton -> {
                // Both the presenter and its current journey must be non-null here, or the
                // double-bang operators throw.
                onClickBuyJourney(v, presenter!!.getJourney()!!)
            }
        }
    }

    override fun showJourneyDetail(journey: Journey) {
        Glide
                .with(context)
                .load(journey.image?.thumb)
                .placeholder(R.drawable.ic_no_journey)
                .into(journeyImage)
        journeyTitle.text = journey.title
        journeyDescription.text = journey.description

        // Rounds the progress to a whole percent and clamps it to 100 for the bar; for example
        // 99.6 rounds to 100, and 120.3 becomes 120, which is then clamped to 100.
        val percent = (journey.progress ?: 0f).roundToInt()
        val progress = if (percent > 100) 100 else percent

        journeyProgress.progress = progress

        // The label goes through String.format with no decimals, so 99.6 also shows "100%"; values
        // that round above 100 are written as a fixed "100%", and a null progress shows "0%".
        val p = if (percent > 100) "100%" else String.format("%.0f%%", journey.progress ?: 0f)
        journeyProgressValue.text = p

        // Free journeys show the localised "free" text; any other status shows the product's price
        // string, which leaves the text empty when no in-app product is attached.
        journeyPrice.text = if (journey.purchaseStatus == Journey.PURCHASE_TYPE.FREE.type) getString(R.string.free) else journey.inAppProduct?.priceAsString

        // The button is visible only for unpaid journeys; otherwise it is made INVISIBLE rather
        // than GONE, so it keeps its space in the layout.
        buyButton.visibility = if (journey.purchaseStatus != Journey.PURCHASE_TYPE.UNPAID.type) View.INVISIBLE else View.VISIBLE
    }

    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE
        // The offline message depends on a fresh connectivity check through Utils, not on the
        // isOnline argument.
        noInternetConnection.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
    }

    override fun initList(journeySteps: ArrayList<JourneyStep>, journey: Journey) {
        // The adapter gets the journey and the cached current user together with the steps, so it
        // can judge each step against both.
        mAdapter = JourneyStepListAdapter(context, journeySteps, journey, UiCacheMemory.USER_ME, this)
        stepGridList.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        stepGridList.layoutManager = layoutManager
        stepGridList.isNestedScrollingEnabled = true
        stepGridList.adapter = mAdapter
    }

    override fun addToList(journeySteps: ArrayList<JourneyStep>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        // Appends a further page of steps to the existing adapter, whereas setList replaces its
        // whole content.
        mAdapter.addItems(journeySteps)
    }

    override fun setList(journeySteps: ArrayList<JourneyStep>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        mAdapter.update(journeySteps)
    }

    override fun setRefreshing(enabled: Boolean) {
        stepGridListRefresh.isRefreshing = enabled
    }

    /**
     * On pull to refresh layout
     */
    override fun onRefresh() {
        // Same reload that is used after a step is finished; the presenter is expected to end the
        // spinner through setRefreshing.
        presenter?.loadList(true)
    }

    /**
     * Routes a tapped step by its type key: games, surveys and courses first fetch their entity
     * through the presenter, tasks are marked done directly, and each profile type opens the
     * matching profile editor. A step whose type matches none of these does nothing.
     */
    override fun onClickStep(view: View?, position: Int, step: JourneyStep) {
        val type = step.type
        if (type == JourneyStep.TYPE.GAME.key) {
            val gameId = step.game?._id
            // A game step with no game id, or an empty one, is ignored without any message.
            if (gameId?.isNotEmpty() == true) {
                presenter?.loadGame(gameId, object : JourneyStepsListContract.OnLoadGameListener {
                    override fun onGameReady(game: Game) {
                        // Productivity, candidate and cross-selling games open their own detail
                        // screen and set isInGame; e-learning games open their first course; any
                        // other type only shows a warning.
                        when (game.gameType?.type) {
                            GameType.TYPE.Productivity.key -> {
                                startActivityForResult(ScoringGameDetailActivity.initIntent(activity, game), JourneyStepsListContract.REQUEST_CODE)
                                animNewNavigationView()
                                isInGame = true
                            }

                            GameType.TYPE.Candidates.key -> {
                                startActivityForResult(CandidateListActivity.initIntent(context, game, UiCacheMemory.USER_ME?._id), JourneyStepsListContract.REQUEST_CODE)
                                animNewNavigationView()
                                isInGame = true
                            }

                            GameType.TYPE.Crosselling.key -> {
                                // The cross-selling screen needs a non-null user, so an empty User
                                // stands in when no current user is cached.
                                startActivityForResult(CrossellingGameDetailsActivity.initIntent(activity, game, UiCacheMemory.USER_ME ?: User()), JourneyStepsListContract.REQUEST_CODE)
                                animNewNavigationView()
                                isInGame = true
                            }

                            GameType.TYPE.ELearning.key -> {
                                // Uses the first course of the game, with an empty id when the
                                // game has no course list; isInGame is set at once, before the
                                // course has loaded.
                                presenter?.loadCourse(game.courses?.first()?._id ?: "", object : JourneyStepsListContract.OnLoadCourseListener {
                                    override fun onCourseReady(course: Course) {
                                        startActivityForResult(CourseDetailActivity.initIntent(context, course, presenter?.getJourney()), JourneyStepsListContract.REQUEST_CODE)
                                        animNewNavigationView()
                                    }
                                })
                                isInGame = true
                            }

                            else -> {
                                showWarning(AppError.ERROR_GAME_TYPE_NOT_AVAILABLE_YET)
                            }
                        }
                    }
                })
            }

        } else if (type == JourneyStep.TYPE.SURVEY.key) {
            val surveyId = step.survey?._id
            val surveyContextId = step.surveyContext?._id
            // Both the survey id and the survey context id must be non-empty, otherwise the tap is
            // ignored.
            if (surveyId?.isNotEmpty() == true && surveyContextId?.isNotEmpty() == true) {
                presenter?.loadSurvey(surveyId, surveyContextId, object : JourneyStepsListContract.OnLoadSurveyListener {
                    override fun onSurveyReady(survey: Survey) {
                        // A survey already submitted is not reopened: the user is warned, the step
                        // is marked done and the list is reloaded once the presenter confirms.
                        if (survey.surveyContext?.isSubmitted == true) {
                            showWarning(AppError.ERROR_SURVEY_ALREADY_SUBMITTED)
                            presenter?.markAsDone(step, object : JourneyStepsListContract.OnTaskAsDoneListener {
                                override fun onTaskCompleted(step: JourneyStep) {
                                    presenter?.loadList(true)
                                }
                            })
                            return
                        }

                        val surveyContext = survey.surveyContext
                        // The survey screen opens only when the loaded survey carries a context,
                        // and it uses the popup transition rather than the navigation one.
                        if (surveyContext != null) {
                            startActivityForResult(SurveyActivity.startIntent(context, WallEvent.TYPE.SURVEY.key, survey, surveyContext), JourneyStepsListContract.REQUEST_CODE)
                            animNewPopupView()
                        }
                    }
                })
            }

        } else if (type == JourneyStep.TYPE.COURSE.key) {
            val courseId = step.course?._id
            if (courseId?.isNotEmpty() == true) {
                // Course steps open the course detail along with the current journey, and that
                // screen reports back with the contract's request code.
                presenter?.loadCourse(courseId, object : JourneyStepsListContract.OnLoadCourseListener {
                    override fun onCourseReady(course: Course) {
                        startActivityForResult(CourseDetailActivity.initIntent(context, course, presenter?.getJourney()), JourneyStepsListContract.REQUEST_CODE)
                        animNewNavigationView()
                    }
                })
            }

        } else if (type == JourneyStep.TYPE.TASK.key) {
            // este step nao tem direito a tela de detalhe
            // caso o step nao tenha sido cumprido, sera marcado como cumprido
            presenter?.markAsDone(step, object : JourneyStepsListContract.OnTaskAsDoneListener {
                // The list is reloaded only after the presenter reports the task as completed, so
                // the step's new state comes from a fresh load.
                override fun onTaskCompleted(step: JourneyStep) {
                    presenter?.loadList(true)
                }
            })

        } else if (type == JourneyStep.TYPE.PROFILE_INFO.key) { // informacoes pessoais
            // Info, company and contacts steps open the same editor with different groups, as the
            // career, experience, skills and languages steps do with the soft-skills editor.
            startActivityForResult(EditUserDetailInfoActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailInfoActivity.GROUP_INFO), JourneyStepsListContract.REQUEST_CODE)
            animNewPopupView()

        } else if (type == JourneyStep.TYPE.PROFILE_COMPANY.key) { // informacoes da empresa
            startActivityForResult(EditUserDetailInfoActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailInfoActivity.GROUP_COMPANY), JourneyStepsListContract.REQUEST_CODE)
            animNewPopupView()

        } else if (type == JourneyStep.TYPE.PROFILE_CAREER.key) { // informacoes carreira
            startActivityForResult(EditUserDetailSoftSkillsActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailSoftSkillsActivity.GROUP_CARRER), JourneyStepsListContract.REQUEST_CODE)
            animNewPopupView()

        } else if (type == JourneyStep.TYPE.PROFILE_EXPERIENCE.key) { // experiencia
            startActivityForResult(EditUserDetailSoftSkillsActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailSoftSkillsActivity.GROUP_EXPERIENCE), JourneyStepsListContract.REQUEST_CODE)
            animNewPopupView()

        } else if (type == JourneyStep.TYPE.PROFILE_HOBBIES.key) { // interesses do utilizador
            startActivityForResult(EditUserHobbiesActivity.initIntent(context, UiCacheMemory.USER_ME), JourneyStepsListContract.REQUEST_CODE)
            animNewPopupView()

        } else if (type == JourneyStep.TYPE.PROFILE_SOFT_SKILLS.key) { // soft-skills do utilizador
            startActivityForResult(EditUserDetailSoftSkillsActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailSoftSkillsActivity.GROUP_SKILLS), JourneyStepsListContract.REQUEST_CODE)
            animNewPopupView()

        } else if (type == JourneyStep.TYPE.PROFILE_HARD_SKILLS.key) { // hard-skills do utilizador
            startActivityForResult(EditUserDetailHardskillsActivity.initIntent(context, UiCacheMemory.USER_ME), JourneyStepsListContract.REQUEST_CODE)
            animNewPopupView()

        } else if (type == JourneyStep.TYPE.PROFILE_LANGUAGES.key) { // idiomas do utilizador
            startActivityForResult(EditUserDetailSoftSkillsActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailSoftSkillsActivity.GROUP_LANGUAGES), JourneyStepsListContract.REQUEST_CODE)
            animNewPopupView()

        } else if (type == JourneyStep.TYPE.PROFILE_CONTACTS.key) { // contactos do utilizador
            startActivityForResult(EditUserDetailInfoActivity.initIntent(context, UiCacheMemory.USER_ME, EditUserDetailInfoActivity.GROUP_CONTACTS), JourneyStepsListContract.REQUEST_CODE)
            animNewPopupView()

        } else if (type == JourneyStep.TYPE.PROFILE_MOODS.key) { // imagens e mais

            // Moods and media both open the media editor; the mode constant decides whether only
            // moods or the profile and its media are shown.
            startActivityForResult(EditUserMediaActivity.startIntent(context, UiCacheMemory.USER_ME, EditUserMediaActivity.SHOW_ONLY_MOODS), JourneyStepsListContract.REQUEST_CODE)
            animNewPopupView()

        } else if (type == JourneyStep.TYPE.PROFILE_MEDIA.key) { // imagens e mais
            startActivityForResult(EditUserMediaActivity.startIntent(context, UiCacheMemory.USER_ME, EditUserMediaActivity.SHOW_PROFILE_AND_MEDIA), JourneyStepsListContract.REQUEST_CODE)
            animNewPopupView()

        } else if (type == JourneyStep.TYPE.PROFILE_SOCIAL_MEDIA.key) { // redes sociais
            // This and the next step use their editor's own request code, so onActivityResult does
            // not reload the list when they return.
            startActivityForResult(EditUserSocialNetworkActivity.initIntent(context, UiCacheMemory.USER_ME), EditUserSocialNetworkActivity.REQUEST_CODE)
            animNewPopupView()

        } else if (type == JourneyStep.TYPE.PROFILE_LEGAL_FINANCES.key) { // dados bancarios do utilizador
            startActivityForResult(EditUserPersonalInfoActivity.initIntent(context, UiCacheMemory.USER_ME), EditUserPersonalInfoActivity.REQUEST_CODE)
            animNewPopupView()
        }

    }

    /**
     * Adapter callback that marks a step done without opening it, then reloads the list once the
     * presenter confirms.
     */
    override fun markStepAsDone(view: View?, position: Int, step: JourneyStep) {
        presenter?.markAsDone(step, object : JourneyStepsListContract.OnTaskAsDoneListener {
            override fun onTaskCompleted(step: JourneyStep) {
                presenter?.loadList(true)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results carrying the contract's request code reload the list; cancelled
        // screens and other request codes leave it unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == JourneyStepsListContract.REQUEST_CODE) {
            presenter?.loadList(true)
        }
    }

    /**
     * Kept in a field so the product-info callback can call makePayment on the same service that
     * reported the product; each buy tap creates a new service and replaces it.
     */
    private var mInAppPurchaseService: InAppPurchaseService? = null

    override fun onClickBuyJourney(v: View?, journey: Journey) {
        // Starts the service for the journey's store SKU, with an empty SKU when no product is
        // attached; requires the fragment to be attached to an activity.
        mInAppPurchaseService = InAppPurchaseService().initService(activity!!, journey.inAppProduct?.googleSKU ?: "", object : InAppPurchaseService.InAppPurchaseServiceListener {
            override fun onPurchaseProductInfo(skuId: String, skuDetails: SkuDetails) {
                Log.e("INAPP", "***** onPurchaseProductInfo($skuId) = $skuDetails")
                // Payment is started only after the product details have arrived, so the purchase
                // flow runs against a known SKU.
                mInAppPurchaseService?.makePayment()
            }

            override fun onPurchaseUpdated(skuDetails: SkuDetails, purchase: Purchase) {
                Log.e("INAPP", "***** onPurchaseUpdated()")

                val currency = skuDetails.priceCurrencyCode
                // Converts micro-units to hundredths of the currency unit: 4.99 is 4,990,000
                // micros, and dividing by 10,000 gives 499.
                val amount = (skuDetails.priceAmountMicros / 10000).toInt()
                Log.e("INAPP", "***** onPurchaseUpdated().currency = $currency")
                Log.e("INAPP", "***** onPurchaseUpdated().amount = $amount")

                // The presenter is called on the UI thread, since this billing callback can arrive
                // on another thread; if the fragment has no activity by then, the purchase is not
                // forwarded.
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        // Passes the store order id, the amount in hundredths and the currency
                        // code lower-cased with the default locale, such as "eur".
                        presenter?.journeyBought(purchase.orderId, amount, currency.toLowerCase(Locale.getDefault()))
                    }
                })
            }

            override fun onPurchaseError(appError: AppError) {
                showError(appError)
            }
        })
    }

    override fun journeySuccessfullyPurchased(journey: Journey) {
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.success_course_purchase))
        // Marking the journey as paid before redrawing the header hides the buy button and shows
        // the product price instead of the unpaid state.
        journey.purchaseStatus = Journey.PURCHASE_TYPE.PAID.type
        showJourneyDetail(journey)
        // The adapter is told the journey is unlocked so its steps can be redrawn as available
        // without a reload.
        mAdapter.unLockJourney(journey)
    }

}
