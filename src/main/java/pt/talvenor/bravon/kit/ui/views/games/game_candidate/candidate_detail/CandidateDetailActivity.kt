package pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.Candidate
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class CandidateDetailActivity : BasicActivity() {

    companion object {
        const val REQUEST_CODE = 1020

        const val CANDIDATE = "CandidateDetailActivity.CANDIDATE"

        fun startIntent(context: Context, candidate: Candidate) =
            context.startActivity(initIntent(context, candidate))

        fun initIntent(context: Context, candidate: Candidate): Intent {
            val intent = Intent(context, CandidateDetailActivity::class.java)
            // The candidate is read back in onCreate under this same key; without it the screen
            // closes at once.
            intent.putExtra(CANDIDATE, candidate)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModeDefault(MODE_PREVIEW)
        initConfig()

        val candidate: Candidate? = getBundleValue(CANDIDATE)
        // A missing candidate ends the screen before any fragment or presenter is built, since the
        // presenter takes a non-null candidate.
        if (candidate == null) {
            finish()
            return
        }

        // After recreation the fragment manager restores the fragment; it is reused here and only
        // handed a new presenter, so no second fragment is made.
        val restoredFragment = supportFragmentManager
            .findFragmentByTag(CandidateDetailFragment.TAG) as? CandidateDetailFragment
        val candidateFragment = restoredFragment ?: CandidateDetailFragment.newInstance()

        if (restoredFragment == null) {
            replaceFragment(
                candidateFragment,
                CandidateDetailFragment.TAG,
                getString(R.string.candidate),
                MODE_DEFAULT
            )
        }

        // The instance is not kept by the activity; it is only handed the fragment and the
        // managers. A retained fragment keeps its presenter, and its edits, across rotation.
        if (candidateFragment.presenter == null) CandidateDetailPresenter(
            candidateFragment, candidate,
            Injection.provideAuthTokenManager(applicationContext),
            Injection.provideCandidateManager(applicationContext),
            Injection.provideUserManager(applicationContext),
            Injection.provideHardSkillManager(applicationContext),
            Injection.provideLanguageManager(applicationContext),
            Injection.provideUploadManager(applicationContext),
            Injection.providePlaceManager(applicationContext),
            Injection.provideSchedulerProvider()
        )
    }
}
