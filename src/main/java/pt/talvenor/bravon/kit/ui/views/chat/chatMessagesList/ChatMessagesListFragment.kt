/*
 * Shows one chat conversation as a passive view driven by a presenter. The fragment joins the chat
 * group when its view is created and leaves it when the view is destroyed. In between, the
 * presenter fills a reversed RecyclerView through initList, addToList, setList and
 * onReceiveChatMessage. User actions (send, attach, remove preview, rate, give trophy) are passed
 * to the presenter, which asks the fragment back to check permissions, launch picker intents and
 * update the attachment badge and preview. Picker results and permission answers return through
 * onActivityResult and onRequestPermissionsResult and are routed by request code, while
 * totalGroups and the adapter's item count drive paging.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatMessagesList

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidquery.AQuery
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.ChatMessage
import pt.talvenor.bravon.core.kit.domain.entity.TrophyCustom
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.chat.ChatMessageListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.dialog.DialogGiveTrophyFragment
import pt.talvenor.bravon.kit.ui.dialog.DialogRatingUserFragment
import pt.talvenor.bravon.kit.ui.dialog.ProgressDialogLoadingFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.chat.chatGroupDetail.ChatGroupDetailActivity
import pt.talvenor.bravon.kit.ui.views.mediaPreview.FilesPreviewActivity
import pt.talvenor.bravon.kit.ui.views.mediaPreview.ImagePreviewActivity
import pt.talvenor.bravon.kit.ui.views.mediaPreview.VideoPreviewActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.detail.UserDetailActivity
import pt.talvenor.tools.views.CircleImageView
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class ChatMessagesListFragment : BaseFragment<ChatMessagesListContract.Presenter>(), ChatMessagesListContract.View, OnListTypeAdapterListener<ChatMessage>, ChatMessageListAdapter.OnClickUserListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    companion object {
        val TAG = ChatMessagesListFragment::class.java.name
        /**
         * Creates the fragment with an empty arguments bundle, so all chat state comes from the
         * presenter rather than from arguments.
         */
        fun newInstance() : ChatMessagesListFragment {
            val bundle = Bundle()
            val fragment = ChatMessagesListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var chatMessages: RecyclerView
    lateinit var noInternetConnection: AppTextView
    lateinit var senderPhoto: CircleImageView
    lateinit var chatMessageText: EditTextForm
    lateinit var messageButtonSend: ImageView
    lateinit var actionLayout: LinearLayout
    lateinit var addFileButton: ImageView

    lateinit var previewFieLayout: View
    lateinit var previewFileImage: ImageView
    lateinit var removePreviewButton: ImageView

    /**
     * Assigned only in initList, so showList, addToList, setList, onScrollEnd,
     * onReceiveChatMessage and onVideoMessageReady need initList to have run first or the lateinit
     * access throws.
     */
    private lateinit var mAdapter: ChatMessageListAdapter
    /**
     * Holds the single upload dialog while it is visible; null means no dialog is showing, which
     * showProgress uses to avoid opening a second one.
     */
    private var mProgressDialog: ProgressDialogLoadingFragment? = null

    /**
     * Chat partner used by the rating and trophy dialogs; initList sets it only for chats whose
     * type is neither "group" nor "bot".
     */
    var target: User? = null
    /**
     * Total message count reported by the presenter, not a group count; -1 means no total has
     * arrived yet, which onScrollEnd treats as "keep loading".
     */
    private var totalGroups = -1
    private var badgeAddButton: Badge? = null
    /**
     * Shared by the scroll listener's animation callbacks: isActionHidden records which way the
     * action layout last slid, and isAnimating blocks a new slide until the running one ends.
     */
    var isActionHidden = false
    var isAnimating = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onCreateOptionsMenu is called and the group-detail menu can appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_messages_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        chatMessages = view.findViewById(R.id.chatMessages)
        senderPhoto = view.findViewById(R.id.senderPhoto)
        chatMessageText = view.findViewById(R.id.chatMessageText)
        messageButtonSend = view.findViewById(R.id.messageButtonSend)
        actionLayout = view.findViewById(R.id.actionLayout)
        addFileButton = view.findViewById(R.id.addFileButton)

        previewFieLayout = view.findViewById(R.id.previewFieLayout)
        previewFileImage = view.findViewById(R.id.previewFileImage)
        removePreviewButton = view.findViewById(R.id.removePreviewButton)

        // The send button is wired through the cached field and the others by a fresh lookup;
        // every click lands in onClick and is told apart by view id.
        messageButtonSend.setOnClickListener(this)
        view.findViewById<View>(R.id.addFileButton).setOnClickListener(this)
        view.findViewById<View>(R.id.ratingCardView).setOnClickListener(this)
        view.findViewById<View>(R.id.trophyCardView).setOnClickListener(this)
        view.findViewById<View>(R.id.removePreviewButton).setOnClickListener(this)


        // Lets the keyboard's send action post the message the same way the send button does.
        chatMessageText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return onSendButtonClicked(actionId)
            }
        })

        // Joining here is paired with leaveChatGroup in onDestroyView, so each view lifetime joins
        // the group once and leaves it once.
        presenter?.joinChatGroup()

        // The badge starts at 0 and hidden; updateBadgeAddButton later shows the number of
        // attached files on the add button.
        badgeAddButton = QBadgeView(context).bindTarget(addFileButton)
        badgeAddButton?.setBadgeBackgroundColor(R.color.error)
        badgeAddButton?.setBadgeBackground(ContextCompat.getDrawable(context!!, R.drawable.background_badge))
        badgeAddButton?.setBadgeTextSize(10f, true)
        badgeAddButton?.setBadgeNumber(0)
        badgeAddButton?.hide(false)
        badgeAddButton?.setGravityOffset(0f, 0f, false)

        // Shows the offline notice only when the device has no connection at the moment the view
        // is built.
        noInternetConnection.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE

        // The file preview stays hidden until updateBadgeAddButton reports at least one
        // attachment.
        previewFieLayout.visibility = View.GONE
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Leaves the group before the presenter is told the view is gone, so the leave call still
        // runs while the presenter holds its view.
        presenter?.leaveChatGroup()
        presenter?.onViewDestroyed()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the presenter subscribes to the message field again each time
        // the fragment returns to the foreground.
        presenter?.subscribeFormValidation(chatMessageText)
    }

    override fun showProgress(isActive: Boolean) {
        // The isAdded check keeps getString and childFragmentManager from being used while the
        // fragment is detached; calls made then are ignored.
        if(isAdded) {
            if (isActive) {
                // Repeated "active" calls reuse the open dialog; a false call dismisses it and
                // clears the field so the next upload opens a new one.
                if(mProgressDialog == null) {
                    val uploadMessage = getString(R.string.upload_video_wait)
                    mProgressDialog = ProgressDialogLoadingFragment.showInstance(childFragmentManager, uploadMessage, false)
                }
            } else {
                mProgressDialog?.dismiss()
                mProgressDialog = null
            }
        }
    }

    override fun updateProgress(progress: Float) {
        // Does nothing when no dialog is open, so progress updates that arrive after dismissal are
        // dropped.
        mProgressDialog?.updateProgress(progress)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val chatGroup = presenter?.getChatGroup()
        // The detail menu is inflated only when the presenter exists and its chat group's type
        // equals the GROUP type; direct and bot chats get no menu.
        val type = if(presenter != null && chatGroup != null) chatGroup.type else null
        if(type == ChatGroup.TYPE.GROUP.type) {
            inflater.inflate(R.menu.menu_chat_group_detail, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionChatGroupDetail -> {
                // Opens group details for a result under REQUEST_EDIT_CHAT_GROUP; the result comes
                // back through onActivityResult.
                startActivityForResult(ChatGroupDetailActivity.startIntent(context, presenter?.getChatGroup()), ChatGroupDetailActivity.REQUEST_EDIT_CHAT_GROUP)
                activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showSenderPhoto(url: String) {
        val aq = AQuery(context)
        // A non-empty URL is loaded through AQuery with the no-user image as fallback; an empty
        // URL shows that placeholder directly without a network request.
        if(url.isNotEmpty()) {
            aq.id(senderPhoto).image(url, true, true, 0, R.drawable.ic_no_user_image, null, AQuery.FADE_IN_NETWORK)
        } else {
            senderPhoto.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null))
        }
    }

    override fun showNoContent(isOnline: Boolean) {
        // Visibility depends on a fresh connectivity check, not on the isOnline argument.
        noInternetConnection.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
    }

    override fun initList(chatGroup: ChatGroup, messages: ArrayList<ChatMessage>, total: Int) {
        // Only one-to-one chats (neither "group" nor "bot") show the action layout and record the
        // partner as target.
        if(chatGroup.type != "group" && chatGroup.type != "bot") {
            actionLayout.visibility = View.VISIBLE
            target = chatGroup.target
        } else {
            actionLayout.visibility = View.GONE
        }

        // Bot chats hide the attach button, so no files can be added there.
        if(chatGroup.type == "bot") {
            addFileButton.visibility = View.GONE
        } else {
            addFileButton.visibility = View.VISIBLE
        }

        // The owner id falls back to an empty string when the presenter is missing, so the adapter
        // always gets a non-null id.
        mAdapter = ChatMessageListAdapter(context, messages, presenter?.getOwnerId()?:"", chatGroup, this, this)
        chatMessages.setHasFixedSize(true)
        // A reversed vertical layout puts position 0 at the bottom, which is why new messages are
        // inserted at index 0 and scrolling to 0 shows the newest one.
        chatMessages.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, true)
        chatMessages.adapter = mAdapter
        // Slides the action bar out while scrolling up and back in while scrolling down
        chatMessages.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Ignores scroll events while a slide runs, so fast scrolling cannot stack
                // animations.
                if(isAnimating) return
                if(dy < 0 && !isActionHidden) {
                    val bottomUp = AnimationUtils.loadAnimation(context, R.anim.slide_up)
                    bottomUp.setAnimationListener(object: Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation?) {}
                        override fun onAnimationEnd(animation: Animation?) {
                            // A view animation moves only the drawing, not the view, so y is set
                            // to minus the height at the end to keep the layout off screen; for a
                            // height of 120 px, y becomes -120.
                            actionLayout.y = (actionLayout.height * -1.0f)
                            Log.e("SCROLL", "Y->" + actionLayout.y.toString() + "\nHeight-> " + actionLayout.height.toString())
                            isAnimating = false
                        }

                        override fun onAnimationStart(animation: Animation?) {
                            isAnimating = true
                            isActionHidden = true
                        }
                    })
                    actionLayout?.startAnimation(bottomUp)
                } else if(dy > 0 && isActionHidden) {
                    val topDown = AnimationUtils.loadAnimation(context, R.anim.slide_down)
                    topDown.setAnimationListener(object: Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation?) {}
                        override fun onAnimationEnd(animation: Animation?) {
                            isAnimating = false
                        }

                        override fun onAnimationStart(animation: Animation?) {
                            isAnimating = true
                            isActionHidden = false
                            // y goes back to 0 when the slide-down starts, so the animation plays
                            // from the layout's real resting place.
                            actionLayout.y = 0.0f
                            Log.e("SCROLL", "Y->" + actionLayout.y.toString() + "\nHeight-> " + actionLayout.height.toString())
                        }
                    })
                    actionLayout?.startAnimation(topDown)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        // Stores the total before any loading, so a later onScrollEnd can compare it with the
        // adapter count.
        totalGroups = total
        // An empty first batch asks the presenter for the first 30 messages with the flag set to
        // true.
        if(messages.size == 0) {
            presenter?.loadList(0, 30, true)
        }
    }

    override fun showList() {
        // Loads the first 30 messages only when the list is still empty, with the flag false, so a
        // repeated showList does not reload a filled list.
        if(mAdapter.itemCount == 0) {
            presenter?.loadList(0, 30, false)
        }
    }

    override fun addToList(messages: ArrayList<ChatMessage>, total: Int) {
        totalGroups = total
        // Appends a page of older messages and refreshes the known total.
        mAdapter.addItems(messages)
    }

    override fun setList(messages: ArrayList<ChatMessage>, total: Int) {
        totalGroups = total
        // Replaces the whole list, unlike addToList, which appends.
        mAdapter.update(messages)
    }

    override fun onClickUser(user: User, position: Int, view: View) {
        UserDetailActivity.startIntent(context, user)
        // Opening your own profile slides in from the right, while opening anyone else's profile
        // slides up from the bottom.
        if(user._id == UiCacheMemory.USER_ME?._id) {
            activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        } else {
            activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
        }
    }

    override fun setSendButtonStatus(enabled: Boolean) {
        messageButtonSend.isEnabled = enabled
    }

    override fun setMessageInputStatus(enabled: Boolean) {
        chatMessageText.isEnabled = enabled
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.addFileButton -> {
                val popupMenu = PopupMenu(activity, v)
                popupMenu.inflate(R.menu.popup_menu_camera_and_file)
                popupMenu.setOnMenuItemClickListener(this)
                popupMenu.show()
            }
            // Passes the raw field text; the presenter handles empty text and clearing via
            // clearMessageInput.
            R.id.messageButtonSend -> presenter?.addMessage(chatMessageText.text.toString())
            R.id.removePreviewButton -> presenter?.resetTemporaryFiles()
            // Opens the rating dialog for target; a submission is forwarded only while the
            // fragment is attached and the dialog returned a user.
            R.id.ratingCardView -> DialogRatingUserFragment.showInstance(childFragmentManager, target!!, object: DialogRatingUserFragment.OnDialogSubmitRakingListener {
                override fun onSubmitRaking(rating: Float, review: String?, user: User?) {
                    if(isAdded && user != null) {
                        presenter?.rakingUser(rating, review, user)
                    }
                }
                override fun onCloseRatingView() {}
            })
            // The presenter first fetches the trophy types, and the dialog opens only if the
            // fragment is still attached when the list arrives.
            R.id.trophyCardView -> presenter?.getTrophyTypesList(object: ChatMessagesListContract.OnGetTrophyTypesListListener {
                override fun onGetList(trophyTypesList: ArrayList<TrophyCustom>) {
                    if(isAdded) {
                        DialogGiveTrophyFragment.showInstance(childFragmentManager, target!!, trophyTypesList, object: DialogGiveTrophyFragment.OnDialogSubmitTrophyListener {
                            override fun onSubmitTrophy(owner: User, review: String, custom: TrophyCustom?) {
                                presenter?.createTrophy(owner, custom, review)
                            }
                            override fun onCloseView() {}
                        })
                    }
                }
            })
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when(item.itemId) {
            // Each picker choice goes to the presenter, which may call back a permission check and
            // then one of the start...Intent methods below.
            R.id.itemMenuCamera -> presenter?.startCameraPicture()
            R.id.itemMenuGallery -> presenter?.startGalleryPicture()
            R.id.itemMenuGalleryVideo -> presenter?.startGalleryVideo()
            R.id.itemMenuFile -> presenter?.startFilePicker(getString(R.string.document_picker_title))
        }
        // Returning false tells PopupMenu the click was not consumed here; the presenter call has
        // already been made.
        return false
    }

    private fun onSendButtonClicked(actionId: Int) : Boolean{
        // Only the send IME action is consumed; other actions return false so the field keeps its
        // default editor behaviour.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            presenter?.addMessage(chatMessageText.text.toString())
            return true
        }
        return false
    }

    override fun onItemClick(view: View, position: Int, item: ChatMessage) {
        // Only image, video and file messages open a preview, each in its own activity; other
        // types do nothing. Missing URLs become empty strings, so a preview may open with no
        // content.
        if(item.type == ChatMessage.TYPE.IMAGE.type) {
            startActivity(ImagePreviewActivity.create(context, getString(R.string.gallery), item.image?.url?:"", item.image?.url?:""))
            animNewPopupView()
        } else if(item.type == ChatMessage.TYPE.VIDEO.type) {
            startActivity(VideoPreviewActivity.create(context, getString(R.string.gallery_video), item.video?.url?:"", item.video?.thumb?:"", item.video?.url?:""))
            animNewPopupView()
        } else if(item.type == ChatMessage.TYPE.FILE.type) {
            startActivity(FilesPreviewActivity.create(context, item.file?.originalName?:"", item.file?.url?:"", item.file?.ext?:""))
            animNewPopupView()
        }
    }

    override fun onItemLongClick(view: View, position: Int, item: ChatMessage) {
    }

    override fun onScroll(view: View, position: Int) {
    }

    override fun onScrollEnd(view: View, position: Int, last: ChatMessage) {
        // Loads the next page, starting at the current count, while fewer items are shown than the
        // total or no total is known. Example: 30 shown and total 50 gives loadList(30, 21,
        // false); 50 shown and total 50 loads nothing.
        if(mAdapter.itemCount < totalGroups || totalGroups == -1) {
            presenter?.loadList(mAdapter.itemCount, 21, false)
        }
    }

    override fun onReceiveChatMessage(message: ChatMessage) {
        // Index 0 is the bottom of the reversed list, so the new message appears as the newest.
        mAdapter.addItem(0, message)
        // The scroll is delayed 500 ms on the main looper so it runs after the insert has been
        // laid out.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                chatMessages.scrollToPosition(0)
            }
        }, 500)
    }

    override fun onVideoMessageReady(message: ChatMessage) {
        Log.e("VIDEO", "Fragment.onVideoMessageReady().message: " + message)
        // Hands the finished video message to the adapter, which updates its existing row instead
        // of adding a new one.
        mAdapter.setItem(message)
    }

    override fun clearMessageInput() {
        chatMessageText.setText("")
    }

    override fun sendTrophySuccess() {
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.offer_stimulus_trophy_success))
    }

    override fun rakingUserSuccess() {
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.rating_success))
    }

    override fun updateBadgeAddButton(num: Int, type: ChatMessage.TYPE, bitmap: Bitmap?) {
        // The count is set before the branch so the badge number matches num even when num is 0
        // and the badge is then hidden.
        badgeAddButton?.setBadgeNumber(num)
        if(num == 0) {
            badgeAddButton?.hide(true)
            previewFieLayout.visibility = View.GONE
        } else {
            badgeAddButton?.setBadgeNumber(num)
            previewFieLayout.visibility = View.VISIBLE
            // Image and video attachments show their bitmap when one is given; files, and media
            // without a bitmap, show the generic file-preview icon.
            when(type) {
                ChatMessage.TYPE.IMAGE, ChatMessage.TYPE.VIDEO -> if(bitmap != null) previewFileImage.setImageBitmap(bitmap)
                    else previewFileImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_chat_file_preview, null))
                else -> previewFileImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_chat_file_preview, null))
            }
        }
    }

    /**
     * Returns true only when every needed permission is already granted; otherwise it asks the
     * system and returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    override fun onRequestCameraPermission(): Boolean {
        var isGranted = false
        // The camera permission is asked for first; storage read and write are asked for only once
        // the camera is granted, both rounds under code 100.
        if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 100)
        } else if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            isGranted = true
        } else {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
        }
        return isGranted
    }

    override fun onRequestGalleryPermission(): Boolean {
        var isGranted = false
        // Gallery, video and file checks are the same except for the request code (200, 300, 400),
        // which tells onRequestPermissionsResult which presenter callback to run.
        if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            isGranted = true
        } else {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 200)
        }
        return isGranted
    }

    override fun onRequestGalleryVideoPermission(): Boolean {
        var isGranted = false
        if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            isGranted = true
        } else {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 300)
        }
        return isGranted
    }

    override fun onRequestFilePermission(): Boolean {
        var isGranted = false
        if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            isGranted = true
        } else {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 400)
        }
        return isGranted
    }

    override fun startCameraPictureIntent(intent: Intent, requestCode: Int) {
        // The four start...Intent methods all launch for a result, so the chosen media comes back
        // to onActivityResult with the presenter's request code.
        startActivityForResult(intent, requestCode)
    }

    override fun startGalleryPictureIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun startGalleryVideoIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun startFilePickerIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Canceled or failed pickers are dropped; only successful results reach the presenter,
        // together with their request code so it can tell camera, gallery, video and file apart.
        if(resultCode == Activity.RESULT_OK) {
            presenter?.onGetMedia(requestCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            100 -> {
                // Only the first result is checked, so in a two-permission request the outcome
                // depends on the first one; a denial or empty result calls nothing.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter?.permissionCameraGranted()
                }
            }
            200 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter?.permissionGalleryGranted()
                }
            }
            300 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter?.permissionGalleryVideoGranted()
                }
            }
            400 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The file picker title is fetched again here because the presenter needs it
                    // to build the picker intent after the permission is granted.
                    presenter?.permissionFileGranted(getString(R.string.document_picker_title))
                }
            }
        }
    }
}
