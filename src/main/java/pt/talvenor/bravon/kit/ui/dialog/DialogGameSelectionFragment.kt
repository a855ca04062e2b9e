/*
 * A dialog that lists games and hands the chosen one to a listener when Save is pressed.
 * newInstance or showInstance store the game list, an optional preselected game and the cancelable
 * flag in the arguments Bundle, and attach the listener directly to the instance. onCreate parses
 * the arguments and then savedInstanceState, and onViewCreated builds a GameListSelectionAdapter
 * from the parsed list and preselected game. The result is read from the adapter's selectedGame at
 * Save time, not tracked by this fragment.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.game.GameListSelectionAdapter

class DialogGameSelectionFragment : DialogFragment(), View.OnClickListener {

    companion object {
        val TAG: String = DialogGameSelectionFragment::class.java.name
        private val SELECTED_GAME = "DialogGameSelectionFragment.SELECTED_GAME"
        private val GAMES_LIST = "DialogGameSelectionFragment.GAMES_LIST"
        private val IS_CANCELABLE = "DialogGameSelectionFragment.IS_CANCELABLE"

        fun newInstance(
            games: ArrayList<Game>,
            selectedGame: Game?,
            isCancelable: Boolean,
            listener: OnDialogPopupSelectionListener?
        ): DialogGameSelectionFragment {
            val parameters = Bundle()
            parameters.putParcelableArrayList(GAMES_LIST, games)
            // selectedGame may be null; the key is still stored, so parseBundle sets the field to
            // null rather than leaving it unset.
            parameters.putParcelable(SELECTED_GAME, selectedGame)
            parameters.putBoolean(IS_CANCELABLE, isCancelable)

            // The listener is held only in this instance's field, not in the arguments Bundle.
            val fragment = DialogGameSelectionFragment().also{
                it.mOnDialogPopupSelectionListener = listener
            }
            fragment.arguments = parameters
            return fragment
        }

        fun showInstance(
            fragmentManager: FragmentManager,
            games: ArrayList<Game>,
            selectedGame: Game?,
            isCancelable: Boolean,
            listener: OnDialogPopupSelectionListener?
        ): DialogGameSelectionFragment? {
            val loadingDialog = newInstance(games, selectedGame, isCancelable, listener)
            loadingDialog.show(fragmentManager, "loading")

            return loadingDialog
        }
    }


    interface OnDialogPopupSelectionListener {
        fun onSelectedGame(game: Game?)
    }

    private var mOnDialogPopupSelectionListener: OnDialogPopupSelectionListener? = null

    private var selectedGame: Game? = null
    private var gamesList = ArrayList<Game>()


    //Widgets
    lateinit var gameListSelection: RecyclerView


    //Class Fields
    private lateinit var mAdapter: GameListSelectionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseBundle(arguments)
        // This class writes no state of its own in onSaveInstanceState, so the values used come
        // from the arguments.
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_game_list_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Outside touches never dismiss; the back button follows isCancelable.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(isCancelable)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.background_dialog_alert)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        gameListSelection = view.findViewById(R.id.gameListSelection)
        view.findViewById<View>(R.id.closeDialog).setOnClickListener(this)
        view.findViewById<View>(R.id.saveButton).setOnClickListener(this)

        // The preselected game is passed at construction; the adapter is then the place the
        // current choice is read from.
        mAdapter = GameListSelectionAdapter(context, gamesList, selectedGame, null)
        gameListSelection.setHasFixedSize(true)
        val layoutManger = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        gameListSelection.layoutManager = layoutManger
        gameListSelection.adapter = mAdapter
    }

    private fun parseBundle(bundle: Bundle?) {
        if (bundle == null) return

        if (bundle.containsKey(GAMES_LIST))
            // A present key with a null list falls back to an empty ArrayList, so gamesList is
            // never null.
            gamesList = bundle.getParcelableArrayList(GAMES_LIST) ?: ArrayList()

        if (bundle.containsKey(SELECTED_GAME))
            selectedGame = bundle.getParcelable(SELECTED_GAME)

        if (bundle.containsKey(IS_CANCELABLE)) this.isCancelable =
            bundle.getBoolean(IS_CANCELABLE)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.closeDialog -> {
                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }
            // The dialog is dismissed first, then the listener receives the adapter's current
            // selectedGame, which may be null per the listener's signature.
            R.id.saveButton -> {
                dialog?.dismiss()

                mOnDialogPopupSelectionListener?.onSelectedGame(mAdapter.selectedGame)
            }
        }
    }
}
