/*
 * Drives the user profile screen: it shows the given user, then listens for user updates sent as
 * local broadcasts and refreshes the view when one matches the shown user. onViewInit must run
 * first, because it creates the receiver and looks up the LocalBroadcastManager that subscribe and
 * unsubscribe rely on; before that, registering does nothing. isReceiverRegistered guards both
 * directions, so repeated calls never register twice or unregister an unregistered receiver.
 * Whether the profile belongs to the signed-in user is decided by comparing the auth token's user
 * with the profile id.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.user_profile

import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserProgressByBlock
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.OnSocketUserListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.SocketUserBroadcast
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class UserProfilePresenter(
    mView: UserProfileContract.View,
    private var user: User,
    private val authTokenManager: AuthTokenManager,
    private val userManager: UserManager,
    schedulerProvider: BaseSchedulerProvider
) : UserProfileContract.Presenter, OnSocketUserListener {

    private lateinit var mSocketUserBroadcast: SocketUserBroadcast
    private val mView: UserProfileContract.View = Preconditions.checkNotNull(mView)
    private val mSchedulerProvider: BaseSchedulerProvider =
        Preconditions.checkNotNull<BaseSchedulerProvider>(
            schedulerProvider,
            "schedulerProvider cannot be null"
        )
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()
    private var mBroadcastManager: LocalBroadcastManager? = null
    private var isReceiverRegistered = false

    /**
     * Looked up once at construction from the cached service statuses; when no entry matches it is
     * null and isBlockDisabled reports every block as enabled.
     */
    val profileService: OrganizationServiceStatus? =
        UiCacheMemory.SERVICE_STATUS.firstOrNull { it.service == OrganizationServiceStatus.SERVICES.ME.service }

    private var isUserMe:Boolean

    init {
        mView.setPresenter(this)
        val token = authTokenManager.getToken()
        // The id falls back to false, so a null token user never matches a missing id here (null
        // == false is false), whereas isOwnerProfile compares null with null directly.
        isUserMe = token?.user == (user._id ?: false)
    }

    override fun onViewInit() {
        mView.showInfo(user, isUserMe)

        // LISTEN TO USER SOCKET BROADCAST TO UPDATE USER INFO
        unregisterUserReceiver()
        // Unregistering before the receiver is replaced keeps a repeated onViewInit from leaving
        // the previous instance registered.
        mSocketUserBroadcast = SocketUserBroadcast()
        // Needs a non-null view context; the !! throws if the view has none.
        mBroadcastManager = LocalBroadcastManager.getInstance(mView.getContext()!!)
        registerUserReceiver()
        // Connects the receiver to onReceiveUser, so pushed users flow back into this presenter.
        mSocketUserBroadcast.addOnSocketUserListener(this)
    }

    override fun subscribe() {
        registerUserReceiver()
    }

    private fun registerUserReceiver() {
        val manager = mBroadcastManager ?: return
        if (isReceiverRegistered) return
        manager.registerReceiver(
            mSocketUserBroadcast,
            IntentFilter(SocketUserBroadcast.BROADCAST_ACTION)
        )
        isReceiverRegistered = true
    }

    private fun unregisterUserReceiver() {
        if (!isReceiverRegistered) return
        mBroadcastManager?.unregisterReceiver(mSocketUserBroadcast)
        isReceiverRegistered = false
    }

    override fun unsubscribe() {
        mSubscriptions.clear()
        unregisterUserReceiver()
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    override fun isBlockDisabled(block: UserProgressByBlock.BLOCK): Boolean {
        // With no service, config or disabled list the fallback is empty, so the result is false
        // for every block.
        val temp = profileService?.config?.disabled ?: ArrayList()
        return temp.any { it == block.block }
    }

    override fun isOwnerProfile(): Boolean {
        val token = authTokenManager.getToken()
        return token?.user == this.user._id
    }

    override fun getUserProfile(): User {
        return this.user
    }

    override fun updateUser(user: User) {
        this.user = user
        // isUserMe is not recomputed here; only onReceiveUser refreshes it.
        this.mView.updateInfo(user, isUserMe)
    }

    override fun onReceiveUser(user: User) {
        // Pushes about other users are dropped; for a match the ownership flag is recomputed from
        // the current token before the view is updated, and the shared cached user is replaced
        // only when it is the signed-in user.
        if (user._id != this.user._id) return
        val token = authTokenManager.getToken()
        isUserMe = token?.user == (user._id ?: false)
        this.user = user
        if (isUserMe) {
            UiCacheMemory.USER_ME = user
        }
        mView.updateInfo(user, isUserMe)
    }
}
