/*
 * Shows the login and sign-up buttons, starts the matching screen for a result, and sends a
 * returned user onward. Clicks start AuthLoginActivity or AuthSignUpViewActivity under different
 * request codes. onActivityResult uses the code to pick the extra key, then onLoginSuccess either
 * opens the profile-fill screen or restarts the app's launch activity in a fresh task. The
 * presenter is set from outside through the base view contract.
 */
package pt.talvenor.bravon.kit.ui.views.auth

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.button.MaterialButton

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.auth.login.AuthLoginActivity
import pt.talvenor.bravon.kit.ui.views.auth.signUp.AuthSignUpViewActivity
import pt.talvenor.bravon.kit.ui.views.startFillProfile.StartFillProfileActivity

class AuthWelcomeViewFragment : BaseFragment<AuthWelcomeViewContract.Presenter>(),
    AuthWelcomeViewContract.View, View.OnClickListener {
    companion object {
        fun newInstance(): AuthWelcomeViewFragment {
            val args = Bundle()
            val fragment = AuthWelcomeViewFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * The hosting activity adds and later finds this fragment under this tag, the fully
         * qualified class name.
         */
        val TAG: String = AuthWelcomeViewFragment::class.java.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Declares that this fragment contributes to the options menu, so the host calls its menu
        // callbacks.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        return inflater.inflate(R.layout.fragment_auth_welcome, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        // Both buttons share this fragment as listener; onClick tells them apart by view id, and
        // any other id or a null view does nothing.
        view.findViewById<MaterialButton>(R.id.loginButton).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.signUpButton).setOnClickListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: android.view.View?) {
        when (v?.id) {
            R.id.loginButton -> {
                // AuthLoginActivity.REQUEST_CODE is matched in onActivityResult, where the user is
                // read under "AuthLoginActivity.USER".
                startActivityForResult(AuthLoginActivity.initIntent(context, true),
                    AuthLoginActivity.REQUEST_CODE
                )
                animNewNavigationView()
            }
            R.id.signUpButton -> {
                // AuthWelcomeViewActivity.REQUEST_CODE is the branch that reads the user
                // under AuthWelcomeViewActivity.USER.
                startActivityForResult(AuthSignUpViewActivity.initIntent(context),
                    AuthWelcomeViewActivity.REQUEST_CODE
                )
                animNewNavigationView()
            }
        }
    }

    private fun onLoginSuccess(userMe: User) {
        // Profile filling is offered only when both hold: the user has no pictures and the kit
        // flag allows it; a user with pictures always takes the else branch, whatever the flag.
        if (!userMe.hasFillPictures() && BravonKit.showStartFillProfile) {
            val intent = Intent(activity, StartFillProfileActivity::class.java)
            intent.putExtra("pt.talvenor.bravon.kit.StartFillProfileActivity.USER", userMe)
            startActivity(intent)
        } else {
            // Requires the fragment to be attached: with no activity the package name is null and
            // the !! below throws.
            val packageName = activity?.baseContext?.packageName

            val intent = activity?.baseContext?.packageManager?.getLaunchIntentForPackage(
                packageName!!
            )
            // Together these flags start the launch activity as the root of a new task and clear
            // the existing one, so the welcome and login screens are not left on the back stack.
            intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity?.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, leaving the user on the welcome screen.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            val extras = data?.extras


            when (requestCode) {
                // Each request code has its own extra key; a result whose extras lack that key is
                // dropped silently.
                AuthLoginActivity.REQUEST_CODE -> {
                    if (extras != null && extras.containsKey(
                            "AuthLoginActivity.USER"
                        )
                    ) {
                        onLoginSuccess(extras.getParcelable("AuthLoginActivity.USER")!!)
                    }
                }
                AuthWelcomeViewActivity.REQUEST_CODE -> {
                    if (extras != null && extras.containsKey(
                            AuthWelcomeViewActivity.USER
                        )
                    ) {
                        onLoginSuccess(extras.getParcelable(AuthWelcomeViewActivity.USER)!!)
                    }
                }
            }
        }
    }
}
