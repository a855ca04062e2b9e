package pt.talvenor.bravon.kit.ui.views.startFillProfile

import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class StartFillProfileActivity : BasicActivity() {

    companion object {
        const val USER = "pt.talvenor.bravon.kit.StartFillProfileActivity.USER"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_start_fill_profile)

        // When the activity is recreated, the fragment manager restores the fragment itself and a
        // presenter is attached only when it has none (a retained fragment keeps its own). A new
        // fragment is only built on a fresh start that carries a user.
        val user = getBundleValue(USER) as User?

        if (savedInstanceState != null) {
            val restored = supportFragmentManager.findFragmentByTag(StartFillProfileFragment.TAG) as? StartFillProfileFragment
            if (restored != null && restored.presenter == null)
                StartFillProfilePresenter(restored, Injection.provideSchedulerProvider())
            return
        }

        if (user == null)
            return

        // Fragments
        val fragment = StartFillProfileFragment.newInstance(user)
        replaceFragment(fragment, StartFillProfileFragment.TAG, "", MODE_DEFAULT)
        StartFillProfilePresenter(fragment, Injection.provideSchedulerProvider())
    }
}
