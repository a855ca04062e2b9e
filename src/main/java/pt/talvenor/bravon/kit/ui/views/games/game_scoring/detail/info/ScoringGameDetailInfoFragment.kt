/*
 * Shows one scoring game's details. `newInstance` puts the `Game` into the fragment arguments,
 * `onViewCreated` binds every view field, and `fillInfo` copies the game's fields onto those
 * views. `fillInfo` hides the coupon, voucher and cross-selling sections when their data is
 * absent. It shows a placeholder drawable when an image thumbnail is null or empty. Because the
 * view fields are lateinit, `fillInfo` must only run after `onViewCreated` has assigned them.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.androidquery.AQuery
import com.bumptech.glide.Glide
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.helpers.media.effects.BlurTransformation
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class ScoringGameDetailInfoFragment: BaseFragment<ScoringGameDetailInfoContract.Presenter>(),
    ScoringGameDetailInfoContract.View {

    companion object {
        val TAG = ScoringGameDetailInfoFragment::class.java.name

        /**
         * Stores the game in the arguments bundle under `GAME`, so the framework restores it along
         * with the fragment when the fragment is recreated.
         */
        fun newInstance(game: Game): ScoringGameDetailInfoFragment {

            val gameDetailInfoFragment = ScoringGameDetailInfoFragment()
            val args = Bundle()
            args.putParcelable(GAME, game)
            gameDetailInfoFragment.arguments = args
            return gameDetailInfoFragment
        }

        /**
         * Bundle key for the parcelable game argument.
         */
        const val GAME = "ScoringGameDetailInfoFragment.GAME"
    }

    /**
     * Reading any of these lateinit view fields before `onViewCreated` assigns them throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var gameTitle: AppTextView
    lateinit var gameImage: ImageView
    lateinit var gameDescription: AppTextView
    lateinit var gameTotalPoints: AppTextView
    lateinit var gameStartDate: AppTextView
    lateinit var gameEndDate: AppTextView

    lateinit var gameReward: AppTextView
    lateinit var rewardImage: ImageView

    //Coupon
    lateinit var couponLayout: ConstraintLayout
    lateinit var couponTitle: AppTextView
    lateinit var couponImage: ImageView

    //Voucher
    lateinit var voucherLayout: ConstraintLayout
    lateinit var voucherImage: ImageView

    //Crossel
    lateinit var leadReward: AppTextView
    /**
     * This card is hidden for games that are not Crosselling, while `leadCouponLayout` is hidden
     * separately when the lead reward has no coupon.
     */
    lateinit var leadCouponCardView: CardView
    lateinit var leadCouponLayout: ConstraintLayout
    lateinit var leadCouponTitle: AppTextView
    lateinit var leadCouponImage: ImageView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // `attachToRoot` is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_game_detail_info, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        gameTitle = view.findViewById(R.id.gameTitle)
        gameImage = view.findViewById(R.id.gameImage)
        gameDescription = view.findViewById(R.id.gameDescription)

        gameTotalPoints = view.findViewById(R.id.gameTotalPoints)
        gameStartDate = view.findViewById(R.id.gameStartDate)
        gameEndDate = view.findViewById(R.id.gameEndDate)

        gameReward = view.findViewById(R.id.gameReward)
        rewardImage = view.findViewById(R.id.rewardImage)

        couponLayout = view.findViewById(R.id.couponLayout)
        couponTitle = view.findViewById(R.id.couponTitle)
        couponImage = view.findViewById(R.id.couponImage)

        voucherLayout = view.findViewById(R.id.voucherLayout)
        voucherImage = view.findViewById(R.id.voucherImage)

        leadReward = view.findViewById(R.id.leadReward)
        leadCouponCardView = view.findViewById(R.id.leadCouponCardView)
        leadCouponLayout = view.findViewById(R.id.leadCouponLayout)
        leadCouponTitle = view.findViewById(R.id.leadCouponTitle)
        leadCouponImage = view.findViewById(R.id.leadCouponImage)

        // Runs after every field is bound, so any work the base class does here already finds the
        // views assigned.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun fillInfo(game: Game) {

        // One AQuery instance serves all three AQuery loads; each `id(...)` call retargets it at a
        // different image view before `image(...)`.
        val aquery = AQuery(context)

        // `rewardImage` is hidden on every fill and is never made visible in this method.
        rewardImage.visibility = View.GONE

        gameTitle.text = game.name

        gameDescription.text = game.description

        // With scoreTarget 500 and unity "pts" the text is "500 pts". With no challenges it
        // becomes "0 " with a trailing space.
        val gameTotalScore = game.challenges?.scoreTarget ?: 0
        val unity = game.challenges?.unity ?: ""
        gameTotalPoints.text = String.format("%s %s", gameTotalScore, unity)

        gameStartDate.text = Utils.formatDate(game.startDate)
        gameEndDate.text = Utils.formatDate(game.endDate)

        gameReward.text = game.reward

        if (!game.image?.thumb.isNullOrEmpty()) {

            aquery.id(gameImage).image(
                game.image?.thumb,
                true,
                true,
                0,
                R.drawable.ic_no_game_image,
                null,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        } else {

            // `context!!` throws if the fragment is not attached when `fillInfo` runs.
            gameImage.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_no_game_image))
        }

        //Coupon
        if (game.coupon != null){

            if (!game.coupon?.image?.thumb.isNullOrEmpty()) {

                // Only the coupon image goes through Glide, blurred by `BlurTransformation` with
                // 0.2F; the other images load through AQuery.
                Glide.with(context!!)
                    .load(game.coupon?.image?.thumb)
                    .transform(BlurTransformation(context, 0.2F))
                    .into(couponImage)

            } else {

                couponImage.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_no_game_image))
            }

            couponTitle.text = game.coupon?.name

        } else {

            // This method only ever sets sections to GONE, never back to VISIBLE, so a section
            // hidden by one call stays hidden on later calls.
            couponLayout.visibility = View.GONE
        }
        //Coupon

        //Voucher
        if (game.voucher != null){

            if (!game.voucher?.logo?.thumb.isNullOrEmpty()) {

                aquery.id(voucherImage).image(
                    game.voucher?.logo?.thumb,
                    true,
                    true,
                    0,
                    R.drawable.ic_no_game_image,
                    null,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

            } else {

                // A voucher without a logo keeps its layout and hides only the image, unlike the
                // coupon, which falls back to the placeholder drawable.
                voucherImage.visibility = View.GONE
            }

        } else {

            voucherLayout.visibility = View.GONE
        }
        //Voucher

        //Crossselling Lead
        if (game.gameType?.type == GameType.TYPE.Crosselling.key){
            // Runs only when the game type key equals the Crosselling key; every other type,
            // including a null gameType, hides the whole lead card.
            val rewardLead = game.rewardLead

            // Coins win over points. Coins 50 formats `value_in_coins` with 50; coins null and
            // points 30 uses `value_in_points` with 30; with no rewardLead at all it shows
            // `value_in_points` with 0.
            val leadScore = if(rewardLead?.coins != null){
                getString(R.string.value_in_coins, rewardLead.coins!!)
            } else getString(R.string.value_in_points, rewardLead?.points ?: 0)

            leadReward.text = leadScore

            if (rewardLead?.coupon != null){

                // The check reads `rewardLead.coupon`, but the load and the title below read the
                // same data again through `game.rewardLead`.
                if (!rewardLead.coupon?.image?.thumb.isNullOrEmpty()){

                    aquery.id(leadCouponImage).image(
                        game.rewardLead?.coupon?.image?.thumb,
                        true,
                        true,
                        0,
                        R.drawable.ic_no_game_image,
                        null,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                } else {

                    leadCouponImage.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_no_game_image))
                }

                leadCouponTitle.text = game.rewardLead?.coupon?.name
            } else {

                leadCouponLayout.visibility = View.GONE
            }
        } else {
            leadCouponCardView.visibility = View.GONE
        }
    }
}
