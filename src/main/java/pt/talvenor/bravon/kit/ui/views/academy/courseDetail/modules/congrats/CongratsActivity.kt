/*
 * Shows the trophy screen for a finished lesson module. startIntent puts the module into the
 * intent, and onCreate reads it back. On a first launch onCreate creates a CongratsFragment and
 * binds a new CongratsPresenter to it. After recreation it finds the existing fragment by tag and
 * binds a fresh presenter to that instead.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.congrats

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class CongratsActivity : BasicActivity() {

    companion object {

        const val TAG = "LessonModuleListActivity.TAG"
        const val MODULE = "LessonModuleListActivity.MODULE"

        fun startIntent(context: Context, module: LessonModule?) {
            val intent = Intent(context, CongratsActivity::class.java)
            intent.putExtra(MODULE, module)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModeDefault(MODE_PREVIEW)
        initConfig()

        // finish() does not end onCreate by itself, so the return is needed to skip fragment setup
        // when no module was passed.
        val module = getBundleValue(MODULE) as LessonModule? ?: run {
            finish()
            return
        }

        if (savedInstanceState == null) {
            val mFragment = CongratsFragment.newInstance()
            replaceFragment(mFragment, CongratsFragment.TAG, "", MODE_DEFAULT)
            // The presenter registers itself on the fragment
            CongratsPresenter(mFragment, module)
        } else {
            (supportFragmentManager.findFragmentByTag(CongratsFragment.TAG) as? CongratsFragment)?.let {
                // If no fragment with that tag exists, no presenter is created.
                CongratsPresenter(it, module)
            }
        }
    }
}
