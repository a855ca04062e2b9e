/*
 * Fills RecyclerView rows from a list of Trophy records, choosing each row's icon, title and
 * description by the trophy's type. Game-result types (SCORES, POINTS, WINNER) show a fixed
 * drawable, the game name and a value with its unit. Manager-given types (STIMULUS, TOP_PLAYER,
 * CUSTOM) load the manager's thumbnail, show the username and either the trophy message or a
 * resource sentence naming the manager. E-learning levels 1 to 4 show a fixed drawable and
 * level-specific strings, and any other type leaves icon, title and description blank. ViewHolder
 * looks up its views once per inflated row, and onBindViewHolder rewrites every one of them on
 * each bind because rows are reused.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

/**
 * The context, backing list and listener are passed straight to RecyclerArrayAdapter, which
 * supplies getItem, context, resources, getString, setImageView and initListeners used below.
 */
class TrophyDetailListAdapter(context: Context?,
                              list: ArrayList<Trophy>,
                              mOnActionListAdapterListener: OnListTypeAdapterListener<Trophy>?
) : RecyclerArrayAdapter<Trophy, TrophyDetailListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {
    /**
     * The inflater is built from the parent's context and attachToRoot is false, because the
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.adapter_trophy_detail_list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Listener wiring for this holder and position is handed to the base class before any
        // content is bound.
        super.initListeners(holder, position)

        // The AQuery instance is retargeted to this row's item view and only used by the
        // manager-image branches through setImageView.
        val aq = AQuery(context).recycle(holder.itemView)

        // A null type is compared as an empty string, so it matches no branch and the icon is
        // cleared for it. The same holds for any type not listed here.
        if (Trophy.TYPE.SCORES.equal(getItem(position).type ?: "")) {
            // SCORES, POINTS and WINNER all use the same drawable, as do the four e-learning
            // levels further down.
            holder.trophyDetailIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_event_game_started, null))
        } else if (Trophy.TYPE.POINTS.equal(getItem(position).type ?: "")) {
            holder.trophyDetailIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_event_game_started, null))
        } else if (Trophy.TYPE.WINNER.equal(getItem(position).type ?: "")) {
            holder.trophyDetailIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_event_game_started, null))
        } else if (Trophy.TYPE.STIMULUS.equal(getItem(position).type ?: "")) {
            // The manager's thumbnail path, or an empty string when the manager, image or thumb is
            // null, is handed to setImageView together with the ic_no_user_image resource.
            setImageView(
                    aq,
                    holder.trophyDetailIcon,
                    getItem(position).manager?.image?.thumb ?: "",
                    R.drawable.ic_no_user_image
            )
        } else if (Trophy.TYPE.TOP_PLAYER.equal(getItem(position).type ?: "")) {
            setImageView(
                    aq,
                    holder.trophyDetailIcon,
                    getItem(position).manager?.image?.thumb ?: "",
                    R.drawable.ic_no_user_image
            )
        } else if (Trophy.TYPE.CUSTOM.equal(getItem(position).type ?: "")) {
            setImageView(
                    aq,
                    holder.trophyDetailIcon,
                    getItem(position).manager?.image?.thumb ?: "",
                    R.drawable.ic_no_user_image
            )
        } else if (Trophy.TYPE.ELEARNING_1.equal(getItem(position).type ?: "")) {
            holder.trophyDetailIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_event_game_started, null))
        } else if (Trophy.TYPE.ELEARNING_2.equal(getItem(position).type ?: "")) {
            holder.trophyDetailIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_event_game_started, null))
        } else if (Trophy.TYPE.ELEARNING_3.equal(getItem(position).type ?: "")) {
            holder.trophyDetailIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_event_game_started, null))
        } else if (Trophy.TYPE.ELEARNING_4.equal(getItem(position).type ?: "")) {
            holder.trophyDetailIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_event_game_started, null))
        } else {
            // Clearing is required because a reused holder would otherwise keep the icon from the
            // row it showed before.
            holder.trophyDetailIcon.setImageDrawable(null)
        }

        // This chain tests the types in the same order as the icon chain, so a new type has to be
        // added to the icon, title and description chains together, or its row will be partly
        // blank.
        holder.trophyDetailTitle.text = if (Trophy.TYPE.SCORES.equal(getItem(position).type ?: "")) {
            getItem(position).game?.name ?: ""
        } else if (Trophy.TYPE.POINTS.equal(getItem(position).type ?: "")) {
            getItem(position).game?.name ?: ""
        } else if (Trophy.TYPE.WINNER.equal(getItem(position).type ?: "")) {
            getItem(position).game?.name ?: ""
        } else if (Trophy.TYPE.STIMULUS.equal(getItem(position).type ?: "")) {
            getItem(position).manager?.username ?: ""
        } else if (Trophy.TYPE.TOP_PLAYER.equal(getItem(position).type ?: "")) {
            getItem(position).manager?.username ?: ""
        } else if (Trophy.TYPE.CUSTOM.equal(getItem(position).type ?: "")) {
            getItem(position).manager?.username ?: ""
        } else if (Trophy.TYPE.ELEARNING_1.equal(getItem(position).type ?: "")) {
            // A game name counts only when it is non-null and non-empty. For example, a name of ""
            // falls through to the e_learning_1_trophy string, while "Quiz A" is shown as it is.
            if (getItem(position).game?.name != null && getItem(position).game?.name!!.isNotEmpty()) {
                getItem(position).game?.name ?: ""
            } else {
                getString(R.string.e_learning_1_trophy)
            }
        } else if (Trophy.TYPE.ELEARNING_2.equal(getItem(position).type ?: "")) {
            if (getItem(position).game?.name != null && getItem(position).game?.name!!.isNotEmpty()) {
                getItem(position).game?.name ?: ""
            } else {
                getString(R.string.e_learning_2_trophy)
            }
        } else if (Trophy.TYPE.ELEARNING_3.equal(getItem(position).type ?: "")) {
            if (getItem(position).game?.name != null && getItem(position).game?.name!!.isNotEmpty()) {
                getItem(position).game?.name ?: ""
            } else {
                getString(R.string.e_learning_3_trophy)
            }
        } else if (Trophy.TYPE.ELEARNING_4.equal(getItem(position).type ?: "")) {
            if (getItem(position).game?.name != null && getItem(position).game?.name!!.isNotEmpty()) {
                getItem(position).game?.name ?: ""
            } else {
                getString(R.string.e_learning_4_trophy)
            }
        } else {
            ""
        }

        // Like the title, the description is chosen per type, and the e-learning levels ignore the
        // trophy's own message.
        holder.trophyDetailDescription.text = if (Trophy.TYPE.SCORES.equal(getItem(position).type ?: "")) {
            // The value is formatted with %d and the unit with %s, so a value of 120 with unit
            // "pts" gives "120 pts".
            String.format("%d %s", getItem(position).value, getItem(position).unity)
        } else if (Trophy.TYPE.POINTS.equal(getItem(position).type ?: "")) {
            String.format("%d %s", getItem(position).value, getItem(position).unity)
        } else if (Trophy.TYPE.WINNER.equal(getItem(position).type ?: "")) {
            String.format("%d %s", getItem(position).value, getItem(position).unity)
        } else if (Trophy.TYPE.STIMULUS.equal(getItem(position).type ?: "")) {
            // A non-empty message is shown after a fixed leading character. A null or empty
            // message is replaced by a resource sentence filled with the manager's username, or
            // with "" when there is no manager.
            if (getItem(position).message != null && getItem(position).message!!.isNotEmpty()) {
                String.format("\u275D %s", getItem(position).message)
            } else {
                getString(
                        R.string.admin_gives_a_happy_trophy,
                        getItem(position).manager?.username ?: ""
                )
            }
        } else if (Trophy.TYPE.TOP_PLAYER.equal(getItem(position).type ?: "")) {
            if (getItem(position).message != null && getItem(position).message!!.isNotEmpty()) {
                String.format("\u275D %s", getItem(position).message)
            } else {
                getString(
                        R.string.admin_gives_a_topplayer_trophy,
                        getItem(position).manager?.username ?: ""
                )
            }
        } else if (Trophy.TYPE.CUSTOM.equal(getItem(position).type ?: "")) {
            if (getItem(position).message != null && getItem(position).message!!.isNotEmpty()) {
                String.format("\u275D %s", getItem(position).message)
            } else {
                getString(
                        R.string.admin_gives_a_trophy,
                        getItem(position).manager?.username ?: ""
                )
            }
        } else if (Trophy.TYPE.ELEARNING_1.equal(getItem(position).type ?: "")) {
            // Each e-learning level has its own fixed message resource and takes no argument from
            // the trophy.
            getString(R.string.e_learning_1_trophy_message)
        } else if (Trophy.TYPE.ELEARNING_2.equal(getItem(position).type ?: "")) {
            getString(R.string.e_learning_2_trophy_message)
        } else if (Trophy.TYPE.ELEARNING_3.equal(getItem(position).type ?: "")) {
            getString(R.string.e_learning_3_trophy_message)
        } else if (Trophy.TYPE.ELEARNING_4.equal(getItem(position).type ?: "")) {
            getString(R.string.e_learning_4_trophy_message)
        } else {
            ""
        }

        // The date is set outside the type chains, so it is filled in even for unmatched types
        // whose other fields are blank.
        holder.trophyDate.text = Utils.formatDate(getItem(position).date)
    }

    /**
     * The four views are looked up once when the holder is created, so binds do not repeat the
     * search. Each id must exist in adapter_trophy_detail_list_item, because the fields are
     * declared non-null.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var trophyDetailIcon: CircleImageView
        var trophyDetailTitle: AppTextView
        var trophyDetailDescription: AppTextView
        var trophyDate: AppTextView

        init {
            trophyDetailIcon = itemView.findViewById(R.id.trophyDetailIcon)
            trophyDetailTitle = itemView.findViewById(R.id.trophyDetailTitle)
            trophyDetailDescription = itemView.findViewById(R.id.trophyDetailDescription)
            trophyDate = itemView.findViewById(R.id.trophyDate)
        }
    }
}
