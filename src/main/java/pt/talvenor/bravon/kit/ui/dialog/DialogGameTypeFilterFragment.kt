/*
 * A top-anchored popup that shows GameType items in a horizontal list, pushed down by a toolbar
 * height, and hands the tapped item to a listener before dismissing itself. newInstance stores the
 * list and the height in the arguments, and onCreate reads them back through parseBundle.
 * onViewCreated then sets up the window, the margin, the adapter and the slide-in animation. The
 * listener is kept only in a field, not in the bundle. An instance the system rebuilds from its
 * arguments therefore has no listener, and a tap only dismisses it.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.game.GameTypeFilterListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener

/**
 * The fragment is its own adapter listener, so item taps from GameTypeFilterListAdapter arrive in
 * onItemClick; the long-click and scroll callbacks do nothing.
 */
class DialogGameTypeFilterFragment : DialogFragment(), OnListTypeAdapterListener<GameType> {

    companion object {

        val TAG: String = DialogGameTypeFilterFragment::class.java.name
        /**
         * Bundle keys written by newInstance and read by parseBundle; both sides must use the same
         * constants.
         */
        private const val GAME_TYPES_LIST = "DialogGameTypeFilterFragment.GAMES_LIST"
        private const val TOOLBAR_SIZE = "DialogGameTypeFilterFragment.TOOLBAR_SIZE"

        /**
         * Builds the fragment through newInstance and shows it at once, returning it so the caller
         * can dismiss it later.
         */
        fun showInstance(
            fragmentManager: FragmentManager,
            gameTypes: ArrayList<GameType>, toolbarSize: Int, listener: OnDialogFilterGameTypeListener?
        ): DialogGameTypeFilterFragment {
            val instance: DialogGameTypeFilterFragment = newInstance(gameTypes, toolbarSize, listener)
            instance.show(fragmentManager, "loading")
            return instance
        }

        fun newInstance(gameTypes: ArrayList<GameType>, toolbarSize: Int, listener: OnDialogFilterGameTypeListener?): DialogGameTypeFilterFragment {
            val args = Bundle()
            args.putParcelableArrayList(GAME_TYPES_LIST, gameTypes)
            args.putInt(TOOLBAR_SIZE, toolbarSize)
            val fragment = DialogGameTypeFilterFragment()
            fragment.setOnDialogPopupSelectionListener(listener)
            fragment.arguments = args
            // The frameless transparent style leaves only the inflated layout visible.
            fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppThemeDialogTransparent)
            return fragment
        }
    }

    lateinit var gameTypeFilterList: RecyclerView
    lateinit var gameTypeFilterLayout: ConstraintLayout
    private lateinit var mAdapter: GameTypeFilterListAdapter
    private var mOnDialogFilterGameTypeListener: DialogGameTypeFilterFragment.OnDialogFilterGameTypeListener? = null
    private var toolbarSize: Int = 0
    /**
     * Nullable because getParcelableArrayList can yield null; onViewCreated substitutes an empty
     * list in that case.
     */
    private var gameTypesList: java.util.ArrayList<GameType>? = java.util.ArrayList()

    private fun setOnDialogPopupSelectionListener(listener: DialogGameTypeFilterFragment.OnDialogFilterGameTypeListener?) {
        mOnDialogFilterGameTypeListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseBundle(arguments)
        // Runs after the arguments, so any value present in saved state overrides the one from the
        // arguments.
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dialog_game_type_filter, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.apply {
            setCanceledOnTouchOutside(true)
            setCancelable(true)
            // The window fills the screen with no dimming, and NOT_TOUCH_MODAL sends touches
            // outside the window's bounds to the window behind.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            )

            // Top gravity plus START and END keeps the window pinned to the top edge and stretched
            // across the width.
            window?.attributes?.gravity = Gravity.TOP or Gravity.START or Gravity.END
            window?.attributes?.verticalMargin = 0f

        }

        gameTypeFilterList = view.findViewById(R.id.gameTypeFilterList)
        gameTypeFilterLayout = view.findViewById(R.id.gameTypeFilterLayout)
        Log.e("TEST", "toolbarSize: $toolbarSize")
        // The top margin is toolbarSize in pixels, so with 168 the layout starts 168 px below the
        // window's top.
        val params = (gameTypeFilterLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(0,toolbarSize,0,0)
        }
        gameTypeFilterLayout.layoutParams = params

        // The list is handed to the adapter as-is; an empty list simply shows no items.
        mAdapter = GameTypeFilterListAdapter(context, gameTypesList ?: arrayListOf(), this)
        gameTypeFilterList.setHasFixedSize(true)
        gameTypeFilterList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        gameTypeFilterList.adapter = mAdapter

        startAnimation()

        // A tap on the surrounding layout that is not consumed by a list item closes the dialog.
        gameTypeFilterLayout.setOnClickListener {
            Log.e("TEST", "onClickOutSide: $toolbarSize")
            if (dialog != null) {
                dialog?.dismiss()
            }
        }
    }

    private fun startAnimation() {
        // The list slides in from the top each time the view is created.
        val anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top)
        gameTypeFilterList.startAnimation(anim)
    }

    /**
     * A missing key leaves the field unchanged, so a bundle without a key keeps the earlier or
     * default value.
     */
    private fun parseBundle(bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        if (bundle.containsKey(GAME_TYPES_LIST)) {
            gameTypesList = bundle.getParcelableArrayList(GAME_TYPES_LIST)
        }
        if (bundle.containsKey(TOOLBAR_SIZE)) {
            toolbarSize = bundle.getInt(TOOLBAR_SIZE)
        }
    }

    /**
     * The listener is notified before the dismiss; with no listener, the tap only closes the
     * dialog.
     */
    override fun onItemClick(view: View, position: Int, item: GameType) {
        mOnDialogFilterGameTypeListener?.apply {
            onSelectedGameType(item)
        }

        if (dialog != null) {
            dialog?.dismiss()
        }
    }

    override fun onItemLongClick(view: View, position: Int, item: GameType) {
    }

    override fun onScroll(view: View, position: Int) {
    }

    override fun onScrollEnd(view: View, position: Int, last: GameType) {
    }


    /**
     * Implemented by the caller to receive the single GameType chosen in this popup.
     */
    interface OnDialogFilterGameTypeListener {
        fun onSelectedGameType(gameType: GameType)
    }

}
