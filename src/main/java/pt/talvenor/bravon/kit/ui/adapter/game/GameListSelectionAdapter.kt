/*
 * Binds Game items to rows with a thumbnail, name, progress and a selection mark, and tracks one
 * chosen game that callers read through selectedGame. The choice is kept both as the object, which
 * onBindViewHolder compares by _id to set each row's mark, and as an adapter position, which the
 * row click handler uses to decide which rows to refresh.
 */
package pt.talvenor.bravon.kit.ui.adapter.game

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class GameListSelectionAdapter(context: Context?, list: ArrayList<Game>, selectedGame: Game?, mOnActionListAdapterListener: OnListTypeAdapterListener<Game>?): RecyclerArrayAdapter<Game, GameListSelectionAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    var selectedGame: Game? = selectedGame
        private set
    /**
     * -1 means no selection; otherwise this is the adapter position of selectedGame.
     */
    private var selectedPosition = -1

    init {
        if (selectedGame != null) {
            // indexOf matches by equality, so a preselected game that is not found leaves the
            // position at -1 even though selectedGame stays set.
            this.selectedPosition = list.indexOf(selectedGame)
        }
    }

    /**
     * Implemented methods
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_game_list_selection_item, parent, false
        )
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        val aq = AQuery(context).recycle(holder.itemView)

        // A missing thumbnail is passed as an empty string, with ic_no_user_image as the fallback
        // drawable.
        setImageView(aq, holder.gameImage, getItem(position).image?.thumb ?: "", R.drawable.ic_no_user_image)
        holder.gameName.text = getItem(position).name
        // A null progress shows as "0".
        holder.gameProgress.text = (getItem(position).progress ?: 0).toString()


        // The mark is enabled only on rows whose _id equals the chosen game's _id. With no
        // selection, every row's mark is disabled.
        holder.gameSelected.isEnabled = if (selectedGame == null) false else getItem(position)._id == selectedGame?._id
    }

    /**
     *  inner class for the item views of the list
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Views
         */
        var gameImage: ImageView = itemView.findViewById(R.id.gameImage)
        var gameName: AppTextView = itemView.findViewById(R.id.gameName)
        var gameProgress: AppTextView = itemView.findViewById(R.id.gameProgress)
        var gameSelected: AppCompatImageView = itemView.findViewById(R.id.gameSelected)

        init {
            itemView.findViewById<View>(R.id.gameLayout).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Skips clicks on a row whose position is unknown, such as one being removed, so
            // getItem never gets an invalid index.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            if (v?.id == R.id.gameLayout) {
                // The first tap selects a row, a tap on the selected row clears it, and a tap on
                // another row moves the selection. Example: with row 2 selected, tapping row 5
                // refreshes row 2, which rebinds with its mark off because its _id no longer
                // matches. It then selects and refreshes row 5.
                if (selectedPosition == -1) {
                    selectedGame = getItem(adapterPosition)
                    selectedPosition = adapterPosition
                    notifyItemChanged(adapterPosition)
                } else if (selectedPosition == adapterPosition) {
                    selectedGame = null
                    selectedPosition = -1
                    notifyItemChanged(adapterPosition)
                } else {
                    notifyItemChanged(selectedPosition)
                    selectedGame = getItem(adapterPosition)
                    selectedPosition = adapterPosition
                    notifyItemChanged(adapterPosition)
                }
            }
        }
    }
}
