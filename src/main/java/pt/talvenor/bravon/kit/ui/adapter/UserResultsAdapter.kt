/*
 * Lists one UserGameResults per row, all seen from the single user whose userId is fixed at
 * construction. Each row shows that user's ranking text on a place badge, the game name and the
 * points with the challenge unit. onCreateViewHolder inflates the row and ViewHolder caches its
 * views. On every bind, onBindViewHolder calls initListeners, asks ActivityUtils for the ranking
 * text, picks the badge from getUserRanking and then formats the points. Every lookup passes the
 * same userId.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.UserGameResults
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.utils.ActivityUtils

internal class UserResultsAdapter(context: Context?, list: ArrayList<UserGameResults>, private val userId: String, mOnActionListAdapterListener: OnListTypeAdapterListener<UserGameResults>?) : RecyclerArrayAdapter<UserGameResults, UserResultsAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    // - Override functions of Adapter
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val listItem = inflater.inflate(R.layout.adapter_user_result_list_item, parent, false)

        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        // The ranking text and the badge below both come from the same userId and item, so the
        // label and its colour describe the same place.
        holder.userRaking.text = ActivityUtils.getRankingAsString(context, userId, getItem(position))

        // Places 1, 2 and 3 get their own backgrounds, and any other value gets
        // background_raking_other. Every branch assigns a background, so a recycled row never
        // keeps the previous item's badge.
        when (getItem(position).getUserRanking(userId)) {
            1 -> holder.userRaking.background = ResourcesCompat.getDrawable(resources, R.drawable.background_raking_1, null)
            2 -> holder.userRaking.background = ResourcesCompat.getDrawable(resources, R.drawable.background_raking_2, null)
            3 -> holder.userRaking.background = ResourcesCompat.getDrawable(resources, R.drawable.background_raking_3, null)
            else -> holder.userRaking.background = ResourcesCompat.getDrawable(resources, R.drawable.background_raking_other, null)
        }

        holder.gameName.text = getItem(position).game?.name
        // For 120 points and unit "pts", this gives "( 120 pts )". A null game, challenges or unit
        // leaves an empty unit, giving "( 120  )". %d needs getUserPoints to return an integer
        // type.
        holder.gamePoints.text = String.format("( %d %s )", getItem(position).getUserPoints(userId), getItem(position).game?.challenges?.unity ?: "")
    }


    // - Class ViewHolder
    internal open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // - Attributes
        var userRaking: AppTextView = itemView.findViewById(R.id.userRaking)
        var gameName: AppTextView = itemView.findViewById(R.id.gameName)
        var gamePoints: AppTextView = itemView.findViewById(R.id.gamePoints)
    }
}
