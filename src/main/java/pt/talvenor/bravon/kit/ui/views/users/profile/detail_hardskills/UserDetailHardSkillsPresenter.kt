/*
 * Holds the user shown on the hard-skills screen and keeps the view in step with it. Construction
 * registers this presenter with the view and fixes once whether the shown user is the signed-in
 * one. onViewInit renders and starts listening for socket user broadcasts through
 * LocalBroadcastManager. Pushes for the same user id, and edits passed to updateUser, replace the
 * held user and re-render. unsubscribe drops the receiver and flags that subscribe should register
 * it again.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.detail_hardskills

import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.academy.AcademyManager
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.OnSocketUserListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.SocketUserBroadcast
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class UserDetailHardSkillsPresenter(private val mView: UserDetailHardSkillsContract.View,
                                    user: User,
                                    private val authTokenManager: AuthTokenManager,
                                    private val courseManager: AcademyManager,
                                    schedulerProvider: BaseSchedulerProvider)
    : UserDetailHardSkillsContract.Presenter, OnSocketUserListener
{

    private var user: User = user

    // checkNotNull throws with this message if the provider is null.
    private val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()
    private val isUserMe : Boolean

    init {
        mView.setPresenter(this)
        // Computed once here, so later token changes or user replacements do not alter it.
        // isOwnerProfile, by contrast, rechecks on every call.
        isUserMe = this.authTokenManager.getToken()?.user == this.user?._id ?: false
    }

    // Registers again only after an unsubscribe that actually removed a receiver; the first
    // registration comes from onViewInit.
    override fun subscribe() {
        if (mListenOnResume)
            registerSocketReceiver()
    }

    override fun onViewInit() {
        mView.showInfo(this.user, isUserMe)

        registerSocketReceiver()
    }

    private fun registerSocketReceiver() {
        // This guard keeps a single receiver registered, so repeated calls do nothing.
        if (mSocketUserBroadcast != null) return
        mSocketUserBroadcast = SocketUserBroadcast()
        LocalBroadcastManager.getInstance(mView.getContext()).registerReceiver(mSocketUserBroadcast!!, IntentFilter(SocketUserBroadcast.BROADCAST_ACTION))
        mSocketUserBroadcast!!.addOnSocketUserListener(this)
    }

    override fun unsubscribe() {
        mSubscriptions.clear()
        // With no receiver this returns early without setting mListenOnResume, so a later
        // subscribe will not register one.
        val receiver = mSocketUserBroadcast ?: return
        mListenOnResume = true
        LocalBroadcastManager.getInstance(mView.getContext()).unregisterReceiver(receiver)
        mSocketUserBroadcast = null
    }

    override fun isOwnerProfile(): Boolean {
        return authTokenManager.getToken()?.user == this.user?._id
    }

    override fun getUserProfile(): User {
        return user
    }

    override fun updateUser(user: User) {
        this.user = user
        // isUserMe is not recomputed, so the flag from construction is reused even if the new user
        // has a different id.
        mView.showInfo(this.user, isUserMe)
    }

    override fun onConnectivityChange(isOnline: Boolean) {
    }

    private var mSocketUserBroadcast: SocketUserBroadcast? = null
    private var mListenOnResume: Boolean = false

    // A push of the shown user replaces it. For the signed-in user's own profile the shared cache
    // is refreshed too.
    override fun onReceiveUser(user: User) {
        // Ignores pushes about other users; for example, a push with id "b" while showing "a"
        // changes nothing.
        if (user._id != this.user._id) return
        this.user = user
        if (isUserMe)
            UiCacheMemory.USER_ME = user

        mView.showInfo(this.user, isUserMe)
    }
}
