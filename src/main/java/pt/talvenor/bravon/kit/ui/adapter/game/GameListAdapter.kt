/*
 * Shows a list of games in a RecyclerView, with one row layout for candidate games and another for
 * every other type. getItemViewType turns each game's type key into a numeric id,
 * onCreateViewHolder picks the layout from that id, and onBindViewHolder fills the name, status
 * label, countdown, score button, progress bar, candidate count and separator for the row. A tap
 * on a row's score button goes through the ViewHolder to the optional OnClickScoreListener with
 * the game, its position and the tapped view.
 */
package pt.talvenor.bravon.kit.ui.adapter.game

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class GameListAdapter(
    context: Context?, list: ArrayList<Game>, mOnActionListAdapterListener: OnListTypeAdapterListener<Game>,
    private val mOnClickScoreListener: OnClickScoreListener?
) : RecyclerArrayAdapter<Game, GameListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {


    interface OnClickScoreListener {
        fun onClickScore(game: Game, position: Int, view: View)
    }

    /**
     * Maps the type's string key to its numeric id; a null type or an unrecognised key becomes the
     * Productivity id, so such a game gets the standard layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position).gameType?.type) {
            GameType.TYPE.Productivity.key -> GameType.TYPE.Productivity.id
            GameType.TYPE.Crosselling.key -> GameType.TYPE.Crosselling.id
            GameType.TYPE.Profiling.key -> GameType.TYPE.Profiling.id
            GameType.TYPE.Candidates.key -> GameType.TYPE.Candidates.id
            GameType.TYPE.ELearning.key -> GameType.TYPE.ELearning.id
            else -> GameType.TYPE.Productivity.id
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Only the Candidates id selects the candidate layout; all other ids share the standard
        // one.
        return if (viewType == GameType.TYPE.Candidates.id) {
            ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.adapter_candidate_game_list_item,
                    parent,
                    false
                ), viewType
            )
        } else ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_game_list_item,
                parent,
                false
            ), viewType
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        // Every branch sets both visibility and text because holders are reused; clearing the text
        // in the last branch keeps a recycled row from showing a stale label.
        if (getItem(position).status == Game.Status.UNSTARTED) {
            holder.gameStatus.visibility = View.VISIBLE
            holder.gameStatus.text = getString(R.string.start_in)
        } else if (getItem(position).status == Game.Status.ON_GOING) {
            holder.gameStatus.visibility = View.VISIBLE
            holder.gameStatus.text = getString(R.string.finish_in)
        } else {
            holder.gameStatus.visibility = View.GONE
            holder.gameStatus.text = ""
        }

        // The countdown fields appear for every status except PERMANENT. Days count toward the
        // start for an unstarted game and toward the end otherwise, while hours and minutes come
        // from the same getters in both cases.
        if (getItem(position).status != Game.Status.PERMANENT) {
            holder.daysLeft.visibility = View.VISIBLE
            holder.hoursLeft.visibility = View.VISIBLE
            holder.minLeft.visibility = View.VISIBLE

            holder.days.visibility = View.VISIBLE
            holder.hrs.visibility = View.VISIBLE
            holder.min.visibility = View.VISIBLE

            holder.daysLeft.text = if (getItem(position).status == Game.Status.UNSTARTED) {
                getItem(position).getDaysLeftToStart().toString()
            } else {
                getItem(position).daysLeft.toString()
            }
            holder.hoursLeft.text = getItem(position).getHoursLeft().toString()
            holder.minLeft.text = getItem(position).getMinutesLeft().toString()
        } else {
            holder.daysLeft.visibility = View.GONE
            holder.hoursLeft.visibility = View.GONE
            holder.minLeft.visibility = View.GONE

            holder.days.visibility = View.GONE
            holder.hrs.visibility = View.GONE
            holder.min.visibility = View.GONE
        }

        holder.nameGame.text = getItem(position).name

        // The score button is visible only for a Productivity game whose challenges are static and
        // whose status is ON_GOING; every other combination hides it. Its label carries
        // pendingScores, with 0 when that is null.
        if (getItem(position).gameType?.type == GameType.TYPE.Productivity.key) {
            if (getItem(position).challenges?.isStatic == true) {
                holder.scoreButton?.text = getString(R.string.score_button, getItem(position).pendingScores ?: 0)
                if (getItem(position).status == Game.Status.UNSTARTED) {
                    holder.scoreButton?.visibility = View.GONE
                } else if (getItem(position).status == Game.Status.ON_GOING) {
                    holder.scoreButton?.visibility = View.VISIBLE
                } else {
                    holder.scoreButton?.visibility = View.GONE
                }
            } else {
                holder.scoreButton?.visibility = View.GONE
            }
        } else {
            holder.scoreButton?.visibility = View.GONE
        }

        // Null progress counts as 0. Values over 100 are clamped for both bar and label: 123.6
        // rounds to 124, so the bar shows 100 and the label "100%"; 57.4 sets the bar to 57 while
        // the label comes from progressAsString.
        val round = Math.round(getItem(position).progress ?: 0F)

        holder.gameProgress?.progress = if (round > 100) 100 else round
        holder.gameProgressValue?.text =
            if (round > 100) "100%" else getItem(position).progressAsString

        // Only the Candidates type writes numberCandidates, which matches the type that gets the
        // candidate layout. With 5 candidates the text is "5 " plus the candidates string; with
        // null the count reads "0", and since null is neither above 1 nor equal to 0 the singular
        // string follows.
        if (getItem(position).gameType?.type == GameType.TYPE.Candidates.key) {
            // Zero uses the plural label; one (or unknown) uses the singular
            val number = StringBuilder().append(getItem(position).candidates?.toString() ?: "0").append(" ")
                .append(
                    getString(if ((getItem(position).candidates ?: 0) <= 1) {
                        if (getItem(position).candidates == 0) {
                            R.string.candidates
                        } else {
                            R.string.candidate
                        }
                    } else {
                        R.string.candidates
                    })
                )
                .toString()
            holder.numberCandidates?.text = number
        }

        // INVISIBLE on the last row hides the separator while keeping its space in the layout.
        if (position == list.size - 1) {
            holder.sprLine?.visibility = View.INVISIBLE
        } else {
            holder.sprLine?.visibility = View.VISIBLE
        }
    }

    /**
     * Inner so that onClick can reach the adapter's getItem and score listener. All view lookups
     * happen once here, when the holder is created.
     */
    inner class ViewHolder(itemView: View, var viewType: Int) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var nameGame: AppTextView

        lateinit var gameStatus: AppTextView

        var gameProgress: ProgressBar? = null
        var gameProgressValue: AppTextView? = null

        lateinit var daysLeft: AppTextView
        lateinit var hoursLeft: AppTextView
        lateinit var minLeft: AppTextView

        lateinit var days: AppTextView
        lateinit var hrs: AppTextView
        lateinit var min: AppTextView
        var numberCandidates: AppTextView? = null

        var sprLine: View? = null

        lateinit var scoreButton: AppTextView

        init {
            nameGame = itemView.findViewById(R.id.nameGame)
            gameStatus = itemView.findViewById(R.id.gameStatus)

            daysLeft = itemView.findViewById(R.id.daysLeft)
            hoursLeft = itemView.findViewById(R.id.hoursLeft)
            minLeft = itemView.findViewById(R.id.minLeft)

            days = itemView.findViewById(R.id.days)
            hrs = itemView.findViewById(R.id.hrs)
            min = itemView.findViewById(R.id.min)
            scoreButton = itemView.findViewById(R.id.scoreButton)

            gameProgress = itemView.findViewById(R.id.gameProgress)
            gameProgressValue = itemView.findViewById(R.id.gameProgressValue)

            numberCandidates = itemView.findViewById(R.id.numberCandidates)

            sprLine = itemView.findViewById(R.id.sprLine)

            // Only the score button gets this holder as its click listener, so onClick handles
            // just that id.
            itemView.findViewById<AppTextView>(R.id.scoreButton).setOnClickListener(this)
        }

        /**
         * The position is read at tap time rather than bind time, so it follows the row after
         * inserts or removals; a holder with no current position is ignored.
         */
        override fun onClick(v: View?) {
            if (v == null) return
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when (v.id) {
                R.id.scoreButton -> mOnClickScoreListener?.onClickScore(
                    getItem(adapterPosition),
                    adapterPosition,
                    v
                )
            }
        }
    }
}
