/*
 * Drives a form for posting an event: title, message, optional link, game and user audience, and
 * an image. An int mode from the arguments picks one of three layouts. Any view the layout lacks
 * stays null and is skipped through safe calls. Each user action goes to the presenter. The
 * presenter answers through the View interface: it toggles the send item once the fields
 * subscribed in onResume validate, opens the selection dialogs, checks permissions, launches
 * picture intents and reports success. Picture results come back through onActivityResult and go
 * to the presenter with their request code.
 */
package pt.talvenor.bravon.kit.ui.views.wall.add_event

import android.Manifest
import android.app.Activity.RESULT_OK
import android.graphics.Bitmap
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.dialog.DialogGameSelectionFragment
import pt.talvenor.bravon.kit.ui.dialog.DialogUserListSelectionFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

/**
 * Acts as the contract's View and as the one click listener for the game row, the user row and the
 * add-image button.
 */
class AddEventFragment : BaseFragment<AddEventContract.Presenter>(), AddEventContract.View, View.OnClickListener {


    lateinit var eventTitleText: EditTextForm
    lateinit var eventMessageText: EditTextForm
    /**
     * Nullable because not every layout has a link field; when it is absent, addEvent receives an
     * empty string.
     */
    var eventLinkText: EditTextForm? = null

    /**
     * All nullable and used only through safe calls, so a layout without a given row or image view
     * still works.
     */
    var nameGame: AppTextView? = null
    var numberOfUsers: AppTextView? = null
    var gamesEventTitle: AppTextView? = null
    var usersEventTitle: AppTextView? = null
    var eventOptionsGameLayout: View? = null
    var eventOptionsUserLayout: View? = null
    var wallEventImage: ImageView? = null
    var addWallEventImage: View? = null

    /**
     * 0, 1 and 2 select the all, game and wall layouts; any other value falls back to the all
     * layout.
     */
    var modeView: Int = 0
    /**
     * Null until onPrepareOptionsMenu runs, so a setSendButtonStatus call before then changes
     * nothing.
     */
    private var actionSendMenuItem: MenuItem? = null

    companion object {

        val TAG: String = AddEventFragment::class.java.name
        private const val MODE_EVENT = "AddEventFragment.MODE_EVENT"

        /**
         * The mode goes into the arguments Bundle, which the framework restores along with the
         * fragment, so onCreate can read it back after recreation.
         */
        fun newInstance(modeView: Int): AddEventFragment{
            val bundle = Bundle()
            val fragment = AddEventFragment()
            bundle.putInt(MODE_EVENT, modeView)
            fragment.arguments = bundle
            return fragment
        }
    }


    /********************************************************************************************************
     * FRAGMENT LIFE CYCLE
     ********************************************************************************************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called,
        // so the send item would never exist.
        setHasOptionsMenu(true)

        // Falls back to mode 0 when the argument is missing.
        this.modeView = getBundleValueInteger(MODE_EVENT, arguments) ?: 0
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return when(this.modeView){
            0 -> inflater.inflate(R.layout.fragment_add_event_all, container, false)
            1 -> inflater.inflate(R.layout.fragment_add_event_game, container, false)
            2 -> inflater.inflate(R.layout.fragment_add_event_wall, container, false)
            else -> inflater.inflate(R.layout.fragment_add_event_all, container, false)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        eventTitleText = view.findViewById(R.id.eventTitleText)
        eventMessageText = view.findViewById(R.id.eventMessageText)
        eventLinkText = view.findViewById(R.id.eventLinkText)
        nameGame = view.findViewById(R.id.nameGame)
        numberOfUsers = view.findViewById(R.id.numberOfUsers)
        gamesEventTitle = view.findViewById(R.id.gamesEventTitle)
        usersEventTitle = view.findViewById(R.id.usersEventTitle)
        eventOptionsGameLayout = view.findViewById(R.id.eventOptionsGameLayout)
        eventOptionsUserLayout = view.findViewById(R.id.eventOptionsUserLayout)
        wallEventImage = view.findViewById(R.id.wallEventImage)
        addWallEventImage = view.findViewById(R.id.addWallEventImage)


        eventOptionsGameLayout?.setOnClickListener(this)
        eventOptionsUserLayout?.setOnClickListener(this)
        addWallEventImage?.setOnClickListener(this)
        // Pressing the keyboard's Send action on the message field submits the same three values
        // as the menu item.
        eventMessageText.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return onSendButtonClicked(actionId)
            }
        })

        // The base call comes last, so base-class work in onViewCreated runs with every field
        // already assigned.
        super.onViewCreated(view, savedInstanceState)
    }


    override fun onResume() {
        super.onResume()

        // Subscribes on each resume with the title and message fields; the presenter's validation
        // result reaches the menu through setSendButtonStatus.
        presenter?.subscribeFormValidation(eventTitleText, eventMessageText)
    }



    /********************************************************************************************************
     * MENU OPTIONS
     ********************************************************************************************************/

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_send, menu)
    }


    /**
     * Send is disabled each time the menu is prepared. Only setSendButtonStatus turns it back on,
     * through the stored reference.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        actionSendMenuItem = menu.findItem(R.id.actionSend)
        actionSendMenuItem?.isEnabled = false
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // The link falls back to an empty string when the layout has no link field or its text
            // is null.
            R.id.actionSend -> presenter?.addEvent(eventTitleText.text.toString(), eventMessageText.text.toString(), eventLinkText?.text?.toString() ?: "")
        }

        // The base result is returned even after send is handled, so the selection is not reported
        // as consumed here.
        return super.onOptionsItemSelected(item)
    }


    /********************************************************************************************************
     * CALLBACK SEND BUTTON
     ********************************************************************************************************/

    private fun onSendButtonClicked(actionId: Int): Boolean {
        // Only IME_ACTION_SEND is consumed with true; any other action returns false and the
        // editor's default handling goes on.
        return if (actionId == EditorInfo.IME_ACTION_SEND) {
            presenter?.addEvent(eventTitleText.text.toString(), eventMessageText.text.toString(), eventLinkText?.text?.toString() ?: "")
            true
        } else {
            false
        }

    }


    /********************************************************************************************************
     * LISTENER INTERFACE VIEW
     ********************************************************************************************************/

    override fun onClick(view: View?) {
        // A null view matches no branch. In the image branch the view is non-null because its id
        // matched.
        when(view?.id){
            R.id.eventOptionsGameLayout -> presenter?.loadGameList()
            R.id.eventOptionsUserLayout -> presenter?.loadUserList()
            R.id.addWallEventImage -> showPopup(view!!)
        }
    }


    /********************************************************************************************************
     * INTERFACE VIEW
     ********************************************************************************************************/

    override fun setSendButtonStatus(enabled: Boolean) {
        actionSendMenuItem?.isEnabled = enabled
    }

    /********************************************************************************************************
     * DIALOG CALLBACK LISTENER
     ********************************************************************************************************/

    override fun initGameList(gameList: ArrayList<Game>, selectedGame: Game?) {
        // Shown with the child fragment manager; the picked game, possibly null, goes straight
        // back to the presenter.
        DialogGameSelectionFragment.showInstance(childFragmentManager, gameList, selectedGame, isCancelable = true, listener = object: DialogGameSelectionFragment.OnDialogPopupSelectionListener{

            override fun onSelectedGame(game: Game?) {
                presenter?.setSelectedGame(game)
            }
        })
    }


    override fun initUserList(selectedUserList: ArrayList<User>) {

        // The dialog starts from the current selection, and the saved list replaces it in the
        // presenter.
        DialogUserListSelectionFragment.showInstance(childFragmentManager, selectedUserList, isCancelable = true, onDialogPopupSelectionListener = object: DialogUserListSelectionFragment.OnDialogPopupSelectionListener{

            override fun onSaveUserList(users: java.util.ArrayList<User>) {
                Log.e("TEST", "Selected users: ${users.size}")
                presenter?.setSelectedUsers(users)
            }
        })
    }

    override fun changeSelectedGame(gameName: String, isActive: Boolean) {

        // An empty name shows "--". When inactive, the row is dimmed to 0.4 alpha and made
        // unclickable, so the game list cannot be opened.
        nameGame?.text = if (gameName.isNotEmpty()) gameName else "--"
        nameGame?.alpha = if(isActive) 1.0f else 0.4f
        gamesEventTitle?.alpha =  if(isActive) 1.0f else 0.4f
        eventOptionsGameLayout?.isEnabled = isActive
        eventOptionsGameLayout?.alpha = if(isActive) 1.0f else 0.4f
    }


    override fun changeSelectedUsersNumber(numUser: Int, isActive: Boolean) {
        // For example, numUser 3 shows "3 " followed by the users string; 0 or a negative count
        // shows the all string.
        numberOfUsers?.text = if(numUser > 0) String.format("%d %s", numUser, getString(R.string.users)) else getString(R.string.all)
        numberOfUsers?.alpha = if(isActive) 1.0f else 0.4f
        usersEventTitle?.alpha = if(isActive) 1.0f else 0.4f
        eventOptionsUserLayout?.isEnabled = isActive
        eventOptionsUserLayout?.alpha = if(isActive) 1.0f else 0.4f
    }


    override fun addEventSuccess() {

        // The snackbar is attached to the fragment's root view; the cast that follows requires the
        // host to be an AddEventActivity.
        PopupSnackBar.snackBarSuccessful(view,  getString(R.string.event_add_success))
        (activity as AddEventActivity).setResultBack()
    }


    override fun onRequestCameraPermission(): Boolean {
        // Asks for one missing permission per call, in the order read storage, write storage,
        // camera, with request code 600. It returns false whenever it issues a request and true
        // only when all three are already granted.
        return if(ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), 600)
            false
        } else {
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 600)
                false
            } else if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(android.Manifest.permission.CAMERA), 600)
                false
            } else {
                true
            }
        }
    }


    override fun onRequestGalleryPermission(): Boolean{
        // Checks the same three permissions as the camera path but in the order camera, read
        // storage, write storage, with request code 500. It also returns true only when none is
        // missing.
        return if(ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(arrayOf(android.Manifest.permission.CAMERA), 500)
            false
        } else {
            if(ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), 500)
                false
            } else {
                if(ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 500)
                    false
                } else {
                    true
                }
            }
        }
    }


    /**
     * The camera and gallery launchers work the same way; each result returns to onActivityResult
     * with the request code the presenter supplied.
     */
    override fun startCameraPictureIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }


    override fun startGalleryPictureIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }


    override fun updatePicture(bitmap: Bitmap, path: String) {
        // The bitmap is shown directly; this overload does nothing with the path.
        wallEventImage?.setImageBitmap(bitmap)
    }


    override fun updatePicture(url: String) {
        if(wallEventImage != null) {
            // The URL is loaded only when the layout has an image view, fading in over any earlier
            // picture.
            Glide.with(context!!).load(url).transition(DrawableTransitionOptions.withCrossFade()).into(
                wallEventImage!!
            )
        }
    }


    private fun showPopup(view: View) {
        // The popup is anchored to the tapped add-image view and offers a camera entry and a
        // gallery entry.
        val popup = PopupMenu(activity!!, view)
        popup.inflate(R.menu.popup_menu_camera)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                when(item?.itemId){
                    R.id.itemMenuCamera -> presenter?.startCameraPicture()
                    R.id.itemMenuGallery -> presenter?.startGalleryPicture()
                }
                // Returns false even for a handled item, so the click is not reported as consumed.
                return false
            }

        })
        popup.show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK, such as a cancelled picker, are dropped. The request code
        // is passed on so the presenter can tell camera results from gallery ones.
        if (resultCode == RESULT_OK) {
            presenter?.onGetMediaPicture(requestCode, data)
        }
    }

}
