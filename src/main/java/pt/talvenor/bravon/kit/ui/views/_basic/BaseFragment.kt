/*
 * Base fragment that ties a presenter to the fragment lifecycle. onViewCreated calls the
 * presenter's onViewInit and registers a local broadcast receiver for connectivity events.
 * onResume subscribes the presenter, onPause unsubscribes it, and onDestroy unregisters the
 * receiver. Connectivity events reach the presenter as a single online flag. The loading dialog is
 * shown or dismissed only while instance state has not been saved. setPresenter must run before
 * onViewCreated, because every presenter call is null-safe and is skipped silently while no
 * presenter is set.
 */
package pt.talvenor.bravon.kit.ui.views._basic

import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions

import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.services.connection.OnConnectionChangeBroadCast
import pt.talvenor.bravon.kit.domain.services.connection.OnConnectivityChangeListener
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.dialog.DialogLoadingFragment

abstract class BaseFragment<P:BasePresenter> : Fragment(), BaseView<P>,
    OnConnectivityChangeListener{

    private var mOnConnectionChangeBroadCast: OnConnectionChangeBroadCast? = null
    private var mPresenter: P? = null
    private var loader: DialogLoadingFragment? = null
    /**
     * Set to true after onSaveInstanceState and cleared in onResume. setLoader checks it because
     * showing or dismissing a dialog fragment after state is saved throws an
     * IllegalStateException.
     */
    private var alreadySaveInstanceState = false

    /**
     * Narrows the platform's nullable context to a non-null one, so this throws a
     * NullPointerException whenever the fragment is not attached.
     */
    override fun getContext(): Context {
        return super.getContext()!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, with its presenter and receiver fields, across configuration
        // changes.
        retainInstance = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter?.onViewInit()
        // With a retained instance, onViewCreated runs again after a configuration change, so this
        // check keeps the same receiver from being registered twice.
        if (mOnConnectionChangeBroadCast == null) {
            mOnConnectionChangeBroadCast = OnConnectionChangeBroadCast()
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mOnConnectionChangeBroadCast!!,
                IntentFilter(OnConnectionChangeBroadCast.BROADCAST_ACTION))
            mOnConnectionChangeBroadCast!!.addOnConnectivityChangeListener(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        alreadySaveInstanceState = true
    }

    override fun onResume() {
        super.onResume()
        mPresenter?.subscribe()
        alreadySaveInstanceState = false
    }

    override fun onPause() {
        super.onPause()
        mPresenter?.unsubscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        mOnConnectionChangeBroadCast!!.removeOnConnectivityChangeListener(this)
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mOnConnectionChangeBroadCast!!)
    }

    override fun onConnectivityChange(type: Int, isWiFi: Boolean, is3G: Boolean) {
        // Guards the activity!! below, which would throw once the fragment is detached.
        if (isAdded)
            // The type, WiFi and 3G arguments are ignored. Online state is queried again from the
            // application context.
            mPresenter?.onConnectivityChange(Utils.isOnline(activity!!.applicationContext))
    }

    override fun setPresenter(presenter: P){
        mPresenter = Preconditions.checkNotNull(presenter)
    }

    override fun setLoader(active: Boolean) {
        if (isAdded) {
            if (active) {
                // The first activation only creates the dialog through newInstance. Later
                // activations reuse that instance and show it under an empty tag.
                if (loader == null) {
                    loader = DialogLoadingFragment.newInstance(childFragmentManager, false)
                } else {
                    if (!alreadySaveInstanceState) {
                        loader?.show(childFragmentManager,"")
                    }
                }
            } else {
                if (loader != null && !alreadySaveInstanceState) {
                    loader?.dismiss()
                }
            }
        }
    }

    override fun isOnline(): Boolean {
        return Utils.isOnline(getContext())
    }

    fun animNewPopupView(){
        activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
    }

    fun animNewNavigationView(){
        activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }

    override fun showError(error: AppError) {
        PopupSnackBar.snackBarError(this.view, error.getMessage(getContext()))
    }

    override fun showWarning(error: AppError) {
        PopupSnackBar.snackBarWarning(this.view, error.getMessage(getContext()))
    }

    fun getPresenter() = mPresenter

    /**
     * The JvmName is needed because this property's default JVM getter would clash with the
     * getPresenter() function above.
     */
    val presenter: P?
        @JvmName("presenterValue") get() = mPresenter

    private fun <T : Parcelable?> getBundleValue(key: String): T? {
       return getBundleValue(arguments, key)
    }

    /**
     * Returns null when the bundle is null or lacks the key. The result type comes from the
     * caller's T, unchecked.
     */
    private fun <T : Parcelable?> getBundleValue(bundle: Bundle?, key: String): T? {
        if (bundle?.containsKey(key) == true) {
            return bundle.getParcelable(key)
        }
        return null
    }

    /**
     * Returns null rather than false when the key is absent, so callers can tell a missing value
     * from false. Reads the fragment arguments by default.
     */
    fun getBundleValueBoolean(key: String, bundle: Bundle? = arguments): Boolean? {
        if (bundle?.containsKey(key) == true) {
            return bundle.getBoolean(key)
        }
        return null
    }

    fun getBundleValueInteger(key: String, bundle: Bundle? = arguments): Int? {
        if (bundle?.containsKey(key) == true) {
            return bundle.getInt(key)
        }
        return null
    }

}
