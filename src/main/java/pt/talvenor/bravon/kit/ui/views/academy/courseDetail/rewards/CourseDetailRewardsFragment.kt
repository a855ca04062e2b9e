/*
 * Shows a course's rewards in four sections: certificate, trophies, coupon and voucher. Views are
 * bound once in onViewCreated. After that, showCourseRewards, called by the presenter, switches
 * each section's visibility from the course's reward data, fills the texts, and loads the coupon
 * and voucher images with Glide. Nullable reward fields fall back to 0, false or null, so missing
 * data hides a section rather than throwing.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.rewards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.media.effects.BlurTransformation
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class CourseDetailRewardsFragment : BaseFragment<CourseDetailRewardsContract.Presenter>(),
    CourseDetailRewardsContract.View {

    companion object {

        val TAG: String = CourseDetailRewardsFragment::class.java.name

        fun newInstance(): CourseDetailRewardsFragment {
            // The arguments bundle stays empty; the Course reaches this fragment only through
            // showCourseRewards.
            val args = Bundle()

            val fragment = CourseDetailRewardsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Section containers whose visibility showCourseRewards switches; the fields below fill their
     * contents.
     */
    private lateinit var certificateLayout: View

    private lateinit var trophiesLayout: View

    private lateinit var couponLayout: View

    private lateinit var voucherLayout: View


    /**
     * Visible only when none of the three trophy icons is visible.
     */
    private lateinit var courseRewardEmpty: TextView

    private lateinit var certificateIcon: ImageView

    private lateinit var certificateTitle: TextView

    private lateinit var certificateDescription: TextView


    private lateinit var trophiesTitle: TextView

    private lateinit var trophiesDescription: TextView

    /**
     * Trophy icons; each visible one adds 1 to the count shown in trophiesTitle.
     */
    private lateinit var courseRewardScore: ImageView

    private lateinit var courseRewardPoint: ImageView

    private lateinit var courseRewardWinner: ImageView


    private lateinit var couponDescription: TextView

    private lateinit var couponTitle: TextView

    private lateinit var couponImage: ImageView


    private lateinit var voucherDescription: TextView

    private lateinit var voucherCoins: TextView

    private lateinit var voucherTitle: TextView

    private lateinit var voucherImage: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The false argument inflates without attaching to container, since the fragment manager
        // adds the returned view itself.
        val view = inflater.inflate(R.layout.fragment_course_detail_rewards, container, false)
        return view
    }

    /**
     * Every lateinit field is bound here; reading one before its assignment throws
     * UninitializedPropertyAccessException, so showCourseRewards must only run after this method.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        certificateLayout = view.findViewById<View>(R.id.certificateLayout)

        trophiesLayout = view.findViewById<View>(R.id.trophiesLayout)

        couponLayout = view.findViewById<View>(R.id.couponLayout)

        voucherLayout = view.findViewById<View>(R.id.voucherLayout)


        certificateIcon = view.findViewById<ImageView>(R.id.certificateIcon)

        certificateTitle = view.findViewById<TextView>(R.id.certificateTitle)

        certificateDescription = view.findViewById<TextView>(R.id.certificateDescription)


        courseRewardScore = view.findViewById<ImageView>(R.id.courseRewardScore)

        courseRewardPoint = view.findViewById<ImageView>(R.id.courseRewardPoint)

        courseRewardWinner = view.findViewById<ImageView>(R.id.courseRewardWinner)

        courseRewardEmpty = view.findViewById<TextView>(R.id.courseRewardEmpty)

        trophiesTitle = view.findViewById<TextView>(R.id.trophiesTitle)

        trophiesDescription = view.findViewById<TextView>(R.id.trophiesDescription)


        couponDescription = view.findViewById<TextView>(R.id.couponDescription)

        couponTitle = view.findViewById<TextView>(R.id.couponTitle)

        couponImage = view.findViewById<ImageView>(R.id.couponImage)


        voucherDescription = view.findViewById<TextView>(R.id.voucherDescription)

        voucherCoins = view.findViewById<TextView>(R.id.voucherCoins)

        voucherTitle = view.findViewById<TextView>(R.id.voucherTitle)

        voucherImage = view.findViewById<ImageView>(R.id.voucherImage)


        // Runs after all bindings, so nothing the base class does from here meets an unset
        // lateinit field.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showCourseRewards(course: Course) {
        // Shown only when isActive is true; a null certificate or a null isActive both hide it.
        certificateLayout.visibility =
            if (course.certificate?.isActive == true) View.VISIBLE else View.GONE

        // Any one trophy is enough: scores null, points 3, winner false gives VISIBLE through the
        // second branch, with a null count taken as 0.
        trophiesLayout.visibility =
            if ((course.rewards?.trophies?.scores ?: 0) > 0) View.VISIBLE else
                if ((course.rewards?.trophies?.points ?: 0) > 0) View.VISIBLE else
                    if (course.rewards?.trophies?.winner == true) View.VISIBLE else View.GONE

        // A null anywhere in the coupon chain or an empty URL hides the section.
        couponLayout.visibility =
            if (!course.rewards?.coupon?.image?.url.isNullOrEmpty()) View.VISIBLE else View.GONE

        // Same rule for the voucher, keyed on its logo URL.
        voucherLayout.visibility =
            if (!course.rewards?.voucher?.logo?.url.isNullOrEmpty()) View.VISIBLE else View.GONE

        certificateTitle.text = getString(R.string.course_reward_certificate_title)

        certificateDescription.text = getString(R.string.course_reward_certificate_description)

        trophiesDescription.text = getString(R.string.course_reward_trophy_description)

        // Counts visible trophy icons, from 0 to 3, for the title text and the empty message.
        var trophiesTitleCount = 0
        courseRewardScore.visibility =
            if ((course.rewards?.trophies?.scores ?: 0) > 0) View.VISIBLE else View.GONE
        // Inside apply, this is the Int visibility just assigned, not the view, so the check reads
        // the value set on the line before.
        courseRewardScore.visibility.apply {
            if (this == View.VISIBLE) {
                trophiesTitleCount++
            }
        }
        courseRewardPoint.visibility =
            if ((course.rewards?.trophies?.points ?: 0) > 0) View.VISIBLE else View.GONE
        courseRewardPoint.visibility.apply {
            if (this == View.VISIBLE) {
                trophiesTitleCount++
            }
        }
        courseRewardWinner.visibility =
            if (course.rewards?.trophies?.winner == true) View.VISIBLE else View.GONE
        courseRewardWinner.visibility.apply {
            if (this == View.VISIBLE) {
                trophiesTitleCount++
            }
        }
        // Example: scores 5, points 0, winner true gives a count of 2, so the empty text is hidden
        // and the title is formatted with 2.
        courseRewardEmpty.visibility =
            if (trophiesTitleCount == 0) View.VISIBLE else View.GONE
        trophiesTitle.text = getString(R.string.course_reward_trophy_title, trophiesTitleCount)

        couponDescription.text = getString(R.string.course_reward_coupon_title)
        couponTitle.text = course.rewards?.coupon?.name
        couponImage.run {
            // Null progress counts as 0. Below 100 the coupon image is loaded blurred, and at 100
            // or more it is loaded plain. Both branches yield a request builder that the shared
            // into(this) completes.
            if ((course.progress ?: 0f) >= 100) {
                Glide.with(context)
                    .load(course.rewards?.coupon?.image?.url)
            } else {
                Glide.with(context)
                    .load(course.rewards?.coupon?.image?.url)
                    .transform(
                        BlurTransformation(
                            this@CourseDetailRewardsFragment.context,
                            0.2f
                        )
                    )
            }.into(this)
        }

        voucherDescription.text = getString(R.string.course_reward_voucher_title)
        // Coins use score first, then winner, then 0. Score null and winner 50 gives 50; score 0
        // is used over winner because only null falls through.
        voucherCoins.text = getString(
            R.string.value_in_coins,
            course.rewards?.coins?.score ?: (course.rewards?.coins?.winner ?: 0))
        voucherTitle.text = course.rewards?.voucher?.name

        // Runs whether or not voucherLayout is visible, and passes the URL as it is, null
        // included.
        Glide.with(context)
            .load(course.rewards?.voucher?.logo?.url)
            .into(voucherImage)
    }


}
