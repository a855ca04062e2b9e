/*
 * Hosts the add-lead screen. onCreate reads the game and an optional lead from the extras that
 * startIntent writes, and it finishes at once when the game is missing. Otherwise it places an
 * AddLeadFragment in the container and binds an AddLeadPresenter to it, built from the managers
 * that Injection provides.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.add_lead

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class AddLeadActivity : BasicActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_comments_list)
    setModeDefault(MODE_BACK)
    initConfig()
    val game = getBundleValueString(GAME)
    val lead = getBundleValue(LEAD) as Lead?
    if (game == null) {
      finish()
    } else {
      // After a recreation the fragment manager has already restored the fragment, so it is looked
      // up first; a new fragment is created and shown only when there is no saved state.
      var addCommentFragment = supportFragmentManager.findFragmentById(R.id.container) as? AddLeadFragment
      if (savedInstanceState == null) {
        addCommentFragment = AddLeadFragment.newInstance()
        replaceFragment(addCommentFragment, "", getString(R.string.progress), MODE_DEFAULT)
      }
      // A presenter is built only when the fragment lacks one. The presenter attaches itself
      // through setPresenter in its init block, which is why the instance is not stored here.
      if (addCommentFragment != null && addCommentFragment.presenter == null) {
        AddLeadPresenter(addCommentFragment,
            lead,
            game,
            Injection.provideLeadManager(applicationContext),
            Injection.provideLanguageManager(applicationContext),
            Injection.provideUploadManager(applicationContext),
            Injection.provideAuthTokenManager(applicationContext),
            Injection.provideUserManager(applicationContext),
            Injection.provideSchedulerProvider())
      }
    }
  }

  companion object {
    const val GAME = "LeadTimelineActivity.GAME"
    const val LEAD = "LeadTimelineActivity.LEAD"
    const val REQUEST_CODE = 1004

    /**
     * The lead may be null; a non-null lead reaches the presenter, which shows it in onViewInit.
     */
    fun startIntent(context: Context, lead: Lead?, game: String): Intent {
      return Intent(context, AddLeadActivity::class.java).apply {
        putExtra(LEAD, lead)
        putExtra(GAME, game)
      }
    }
  }
}
