/*
 * Shows the comments on a game event and lets the user report a single comment. startIntent
 * launches the activity itself instead of returning an intent. onCreate reads the event and closes
 * the screen if it is missing. It then reuses or creates the CommentsListFragment and attaches a
 * CommentsListPresenter to it. openReportView adds a ReportFragment for one comment, with its own
 * ReportPresenter.
 */
package pt.talvenor.bravon.kit.ui.views.comments

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.Comment
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.report.ReportFragment
import pt.talvenor.bravon.kit.ui.views.report.ReportPresenter

class CommentsListActivity : BasicActivity() {

    companion object {

        private const val GAME_EVENT = "CommentsListActivity.GAME_EVENT"

        /**
         * A null context makes this call do nothing, because of the safe call.
         */
        fun startIntent(context: Context?, gameEvent: GameEvent) {
            context?.startActivity(Intent(context, CommentsListActivity::class.java).apply {
                putExtra(GAME_EVENT, gameEvent)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_comments_list)
        setModeDefault(MODE_BACK)
        initConfig()

        val gameEvent = getBundleValue(GAME_EVENT) as GameEvent?
        if (gameEvent == null) {
            finish()
            return
        }

        // On recreation the restored fragment is reused so it is not duplicated.
        val restored = savedInstanceState?.let {
            supportFragmentManager.findFragmentByTag(CommentsListFragment.TAG) as? CommentsListFragment
        }
        // If the state bundle exists but no fragment with this tag is found, restored is null and
        // a new fragment is created and placed, as on first creation.
        val view = restored ?: CommentsListFragment.newInstance(gameEvent).also {
            replaceFragment(it, CommentsListFragment.TAG, getString(R.string.comments), MODE_DEFAULT)
        }
        // Unlike the chat activities, this builds a new presenter on every onCreate, even when the
        // fragment was restored.
        CommentsListPresenter(
            view,
            gameEvent,
            Injection.provideCommentManager(applicationContext),
            Injection.provideAuthTokenManager(applicationContext),
            Injection.providePreferences(applicationContext),
            Injection.provideSchedulerProvider())
    }

    fun openReportView(comment: Comment) {
        // Each call creates a new fragment and presenter for the given comment; nothing checks
        // whether a report view is already open.
        val fragment = ReportFragment.newInstance(comment)
        addFragment(fragment, ReportFragment.TAG, getString(R.string.report), MODE_PREVIEW)

        ReportPresenter(
            fragment,
            comment,
            Injection.provideReportManager(applicationContext),
            Injection.provideSchedulerProvider())
    }
}
