/*
 * Renders the trophy detail screen: a header with an image and title chosen by trophy type, a
 * count line, and a vertical list of the trophies. The fragment holds no trophy data itself. Once
 * its views are bound, it asks the attached presenter to load, and the presenter calls back into
 * showHeaderInfo and initList. newInstance packs the type and the list into the fragment
 * arguments.
 */
package pt.talvenor.bravon.kit.ui.views.trophy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.TrophyDetailListAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class TrophyDetailFragment : BaseFragment<TrophyDetailContract.Presenter>(), TrophyDetailContract.View {

    lateinit var trophyImage: ImageView
    lateinit var trophyTitle: AppTextView
    lateinit var trophyDetail: AppTextView
    lateinit var trophyDetailList: RecyclerView

    /**
     * Replaced with a new adapter on every initList call.
     */
    private var mAdapter: TrophyDetailListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_trophy_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        trophyImage = view.findViewById(R.id.trophyImage)
        trophyTitle = view.findViewById(R.id.trophyTitle)
        trophyDetail = view.findViewById(R.id.trophyDetail)

        trophyDetailList = view.findViewById(R.id.trophyDetailList)

        // The views above must be bound first, because the presenter calls straight back into
        // showHeaderInfo and initList, which touch them. If no presenter has been attached yet,
        // the safe calls do nothing and the header and list stay empty.
        presenter?.loadInfo()
        presenter?.loadList()

        super.onViewCreated(view, savedInstanceState)
    }

    override fun showHeaderInfo(type: String, name: String?, icon: String?, total: Int) {

        // The AQuery instance is built for every type but only used for the CUSTOM branch.
        val aq = AQuery(trophyImage)

        // This when has no else branch, so an unrecognised type leaves whatever drawable the
        // layout already set.
        when {
            Trophy.TYPE.SCORES.equal(type) -> trophyImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_scores, null))
            Trophy.TYPE.POINTS.equal(type) -> trophyImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_points, null))
            Trophy.TYPE.WINNER.equal(type) -> trophyImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_winner, null))
            Trophy.TYPE.STIMULUS.equal(type) -> trophyImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_stimulus, null))
            Trophy.TYPE.TOP_PLAYER.equal(type) -> trophyImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_top_player, null))
            // Custom trophies load the remote icon URL with memory and file caching, sized to the
            // view's current width, with R.mipmap.ic_custom_trophy as the fallback image.
            Trophy.TYPE.CUSTOM.equal(type) -> aq.id(trophyImage).image(icon, true, true, trophyImage.width, R.mipmap.ic_custom_trophy, null, -2)
            Trophy.TYPE.ELEARNING_1.equal(type) -> trophyImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_newbie, null))
            Trophy.TYPE.ELEARNING_2.equal(type) -> trophyImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_experienced, null))
            Trophy.TYPE.ELEARNING_3.equal(type) -> trophyImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_talent, null))
            Trophy.TYPE.ELEARNING_4.equal(type) -> trophyImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_mastermind, null))
        }

        // For CUSTOM the title is the name passed in, which may be null. Any unrecognised type
        // gets an empty title.
        trophyTitle.text = when {
            Trophy.TYPE.SCORES.equal(type) -> getString(R.string.scores_trophy)
            Trophy.TYPE.POINTS.equal(type) -> getString(R.string.points_trophy)
            Trophy.TYPE.WINNER.equal(type) -> getString(R.string.winner_trophy)
            Trophy.TYPE.STIMULUS.equal(type) -> getString(R.string.stimulus_trophy)
            Trophy.TYPE.TOP_PLAYER.equal(type) -> getString(R.string.topplayer_trophy)
            Trophy.TYPE.CUSTOM.equal(type) -> name
            Trophy.TYPE.ELEARNING_1.equal(type) -> getString(R.string.e_learning_1_trophy)
            Trophy.TYPE.ELEARNING_2.equal(type) -> getString(R.string.e_learning_2_trophy)
            Trophy.TYPE.ELEARNING_3.equal(type) -> getString(R.string.e_learning_3_trophy)
            Trophy.TYPE.ELEARNING_4.equal(type) -> getString(R.string.e_learning_4_trophy)
            else -> ""
        }

        // total is the size of the list the presenter holds; for 3 trophies the formatted string
        // receives 3.
        trophyDetail.text = getString(R.string.you_have_x_trophies, total)
    }

    override fun initList(trophies: ArrayList<Trophy>) {
        // The third adapter argument is passed as null.
        mAdapter = TrophyDetailListAdapter(context, trophies, null)
        // Fixed size is declared because the list is set once and its item count does not change
        // afterwards.
        trophyDetailList.setHasFixedSize(true)
        trophyDetailList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        trophyDetailList.adapter = mAdapter
    }

    companion object {
        /**
         * The activity uses this tag both to add the fragment and to find it again after
         * recreation.
         */
        val TAG: String = TrophyDetailFragment::class.java.name

        /**
         * These hold the same string values as the activity's private extra keys, but here they
         * name fragment arguments, not intent extras.
         */
        val TYPE: String = "TrophyDetailActivity.TYPE"
        val TROPHIES: String = "TrophyDetailActivity.TROPHIES"

        /**
         * Arguments are set before the fragment is attached, so the fragment manager keeps them
         * when it recreates the fragment.
         */
        fun newInstance(type: String, trophies: ArrayList<Trophy>): TrophyDetailFragment {
            val fragment = TrophyDetailFragment()
            val bundle = Bundle().apply {
                putString(TYPE, type)
                putParcelableArrayList(TROPHIES, trophies)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

}
