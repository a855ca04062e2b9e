/*
 * Acts as the startup screen that decides where the app goes first. In onCreate, the presenter's
 * constructor registers itself through setPresenter, so mPresenter is already set when onViewInit
 * runs. On each resume, a logged-in user triggers loadServiceStatus, and the presenter answers
 * with onDataReady, which opens MainActivity. Otherwise the login screen opens after a short
 * delay. Both targets finish this activity, and onDestroy clears the presenter's subscriptions.
 */
package pt.talvenor.bravon.kit.ui.views.main.loader

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.google.common.base.Preconditions

import pt.talvenor.bravon.core.kit.BravonCoreKit
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.auth.login.AuthLoginActivity
import pt.talvenor.bravon.kit.ui.views.main.MainActivity

open class MainLoaderActivity: AppCompatActivity(), MainLoaderViewContract.View {

    /**
     * lateinit and assigned in onCreate, so setLoader must not be called before onCreate has run.
     */
    private lateinit var progressLoader: ProgressBar

    /**
     * Assigned only through setPresenter and null until the presenter has been constructed.
     */
    var mPresenter: MainLoaderViewContract.Presenter? = null

    val presenter: MainLoaderViewContract.Presenter?
        get() = mPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main_loader)

        progressLoader = findViewById(R.id.progressLoader)
        // Stays hidden until the presenter calls setLoader(true).
        progressLoader.visibility = (View.GONE)

        // Create the presenter
        MainLoaderViewPresenter(
            this,
            Injection.provideServicesConnectorManager(applicationContext),
            Injection.provideSchedulerProvider()
        )

        mPresenter?.onViewInit()
    }

    /**
     * Checks the login state; the screen that it opens replaces this one.
     */
    override fun onResume() {
        super.onResume()
        if(BravonCoreKit.isLogged(applicationContext)) {
            presenter?.loadServiceStatus()
        }else{
            // Sleeping on a separate thread rather than the main thread keeps the UI responsive
            // during the 300 ms wait; redirectToLogin is then called from that thread.
            val background = object : Thread() {
                override fun run() {
                    try {
                        // Short delay before redirecting to login
                        Thread.sleep(300)
                    } catch (e: InterruptedException) {
                        // An interrupted sleep only prints the stack trace, and the redirect still
                        // happens.
                        e.printStackTrace()
                    }
                    redirectToLogin()
                }
            }
            background.start();
        }
    }

    /**
     * Hands out the application context rather than the activity itself.
     */
    override fun getContext(): Context {
        return applicationContext
    }

    override fun setPresenter(presenter: MainLoaderViewContract.Presenter) {
        // Throws NullPointerException on null; reached from the presenter's init block.
        mPresenter = Preconditions.checkNotNull(presenter)
    }

    override fun setLoader(active: Boolean){
        this.progressLoader.visibility = if(active) View.VISIBLE else View.GONE
    }

    override fun showError(error: AppError){
    }

    override fun showWarning(error: AppError){
    }

    override fun isOnline(): Boolean {
        return Utils.isOnline(applicationContext)
    }

    override fun onDataReady(){
        // Finished once the next screen starts, so Back from it leaves instead of coming here.
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Finishing keeps this screen off the back stack, so Back from the login screen does not
     * return here.
     */
    override fun redirectToLogin() {
        val intent = Intent(this, AuthLoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        // Disposes any pending service-status request before teardown, so its callbacks no longer
        // reach this activity.
        presenter?.unsubscribe()
        super.onDestroy()
    }
}
