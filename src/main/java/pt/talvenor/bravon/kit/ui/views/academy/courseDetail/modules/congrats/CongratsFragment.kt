/*
 * Renders the congrats screen. onViewCreated binds the five views and wires the continue button
 * before calling super. showContent, driven by the presenter's onViewInit, switches the window to
 * fullscreen and hides the toolbar. It then fills the trophy name, picture and message from the
 * module. Tapping continue finishes the host activity.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.congrats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.content.ContextCompat

import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.tools.views.CircleImageView

class CongratsFragment : BaseFragment<CongratsContract.Presenter>(), CongratsContract.View, View.OnClickListener {

    companion object {
        val TAG = CongratsFragment::class.java.name

        /**
         * The arguments bundle stays empty; the module reaches this fragment only through the
         * presenter.
         */
        fun newInstance() = CongratsFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * These are lateinit, so showContent must not run before onViewCreated assigns them, or an
     * UninitializedPropertyAccessException is thrown.
     */
    lateinit var congrats: AppTextView
    lateinit var trophyName: AppTextView
    lateinit var message: AppTextView
    lateinit var continueBtn: AppTextView
    lateinit var trophyImage: CircleImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_congrats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        congrats = view.findViewById(R.id.congrats)
        trophyName = view.findViewById(R.id.trophyName)
        message = view.findViewById(R.id.message)
        continueBtn = view.findViewById(R.id.continueBtn)
        trophyImage = view.findViewById(R.id.trophyImage)

        continueBtn.setOnClickListener(this)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun showContent(module: LessonModule?) {
        // Switch the window to fullscreen
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        (activity as BasicActivity).toolBarLayout?.visibility = View.GONE
        // A null module sets null text, which leaves the name empty.
        trophyName.text = module?.name

        // A null module or null level falls back to 1, which is then matched against the LEVEL ids
        // like any other value.
        val level = module?.level ?: 1
        setTrophyLevel(level)
    }

    override fun onClick(v: View?) {

        // Only continueBtn has this listener, so any other id is ignored.
        when (v?.id) {
            R.id.continueBtn -> {
                activity?.finish()
            }
        }
    }

    private fun setTrophyLevel(level: Int) {

        // A level that matches none of the four LEVEL ids leaves the image and message as the
        // layout defined them.
        when (level) {
            LessonModule.LEVEL.PROFESSIONAL.id -> {
                trophyImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_professional))

                message.text = getString(R.string.e_learning_1_trophy_message)
            }
            LessonModule.LEVEL.MASTER.id -> {
                trophyImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_master))

                message.text = getString(R.string.e_learning_2_trophy_message)
            }
            LessonModule.LEVEL.EXPERT.id -> {
                trophyImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_expert))
                message.text = getString(R.string.e_learning_3_trophy_message)
            }
            LessonModule.LEVEL.GURU.id -> {
                trophyImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_guru))
                message.text = getString(R.string.e_learning_4_trophy_message)
            }
        }
    }
}
