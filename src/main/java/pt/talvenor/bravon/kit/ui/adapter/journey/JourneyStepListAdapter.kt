/*
 * Binds the steps of one journey into a RecyclerView of folding cells, with one layout for trophy
 * steps and another for every other step. Each bind chooses an icon from the step's status and
 * type, then fills the folded and unfolded faces with text, progress and button labels. It then
 * applies lock visibility, the status mark and task-validation state in that order, so later
 * blocks override earlier ones. The journey's purchase status and sequential flag, which
 * unLockJourney can replace, decide both the lock shown at bind time and whether a tap may open a
 * cell. The view holder sends action-button taps to OnClickStepListener and cell taps to folding,
 * and remembers one open position so that rebinding keeps that row open.
 */
package pt.talvenor.bravon.kit.ui.adapter.journey

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.androidquery.AQuery
import com.ramotion.foldingcell.FoldingCell
import kotlin.math.roundToInt
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.core.kit.domain.entity.Journey
import pt.talvenor.bravon.core.kit.domain.entity.JourneyStep
import pt.talvenor.bravon.core.kit.domain.entity.JourneyStep.STATUS
import pt.talvenor.bravon.core.kit.domain.entity.JourneyStep.TYPE
import pt.talvenor.bravon.core.kit.domain.entity.JourneyTaskValidation
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.utils.ActivityUtils

/**
 * The base adapter receives the backing list. journey is a var because unLockJourney replaces it.
 * mOnClickStepListener receives every dispatch from the action button.
 */
class JourneyStepListAdapter(context: Context?,
                             list: ArrayList<JourneyStep>,
                             var journey: Journey,
                             val userMe: User?,
                             val mOnClickStepListener: OnClickStepListener)
    : RecyclerArrayAdapter<JourneyStep, JourneyStepListAdapter.ViewHolder>(context, list) {

    /**
     * Adapter position of the one cell a tap left unfolded, or -1 when there is none.
     * onBindViewHolder reads it to restore fold state on recycled views. onClick sets it after an
     * unfold and clears it only when that same position folds again. It stores a position, so it
     * follows list order rather than a particular step.
     */
    private var lastStepOpenned = -1

    /**
     * Only the TROPHY type key selects the trophy layout. Every other type, including keys this
     * adapter does not know, maps to TYPE_STEP.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position).type) {
            TYPE.TROPHY.key -> TYPE_TROPHY
            else -> TYPE_STEP
        }
    }

    /**
     * Inflates the layout that matches getItemViewType without attaching it to parent, because
     * RecyclerView attaches item views itself. Both branches build the same ViewHolder, whose
     * nullable fields stay null for any view the chosen layout lacks.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_TROPHY -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.adapter_journey_step_list_item_trophy, parent, false)
                ViewHolder(view, viewType)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.adapter_journey_step_list_item, parent, false)
                ViewHolder(view, viewType)
            }
        }
    }

    /**
     * Fills one row in a fixed sequence: fold state, icon, description, header texts, copied icon
     * and name, type-specific body, alpha, locker, status mark and finally task validation. Some
     * blocks read what an earlier block wrote (the copied icon and name), and some overwrite it
     * (the button label and enabled state). Reordering the blocks therefore changes what appears
     * on screen.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        // A recycled holder carries the fold state of the row it showed before, so every bind sets
        // it again: the remembered position unfolds and all others fold. The true argument is
        // FoldingCell's skip-animation flag, so the change is immediate while scrolling.
        if (lastStepOpenned == position) {
            holder.fc?.unfold(true)
        } else {
            holder.fc?.fold(true)
        }

        // AQuery is bound to this row's view through recycle and passed to setImageView below for
        // custom-trophy images loaded from a URL.
        val aq = AQuery(getContext()).recycle(holder.itemView)

        // Picks the step icon. DONE steps use the _locked drawable set, and LOCKED and IN_PROGRESS
        // steps share the plain set. A status outside these three keys sets no icon, so the view
        // keeps whatever drawable it already had.
        when(getItem(position).status) {
            STATUS.DONE.key -> {
                when (getItem(position).type) {
                    TYPE.GAME.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_game_locked, null))
                    TYPE.SURVEY.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_survey_locked, null))
                    TYPE.PROFILE_INFO.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_info_locked, null))
                    TYPE.PROFILE_COMPANY.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_company_locked, null))
                    TYPE.PROFILE_CAREER.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_career_locked, null))
                    TYPE.PROFILE_EXPERIENCE.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_experience_locked, null))
                    TYPE.PROFILE_HOBBIES.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_hobbies_locked, null))
                    TYPE.PROFILE_SOFT_SKILLS.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_soft_skills_locked, null))
                    TYPE.PROFILE_HARD_SKILLS.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_hard_skills_locked, null))
                    TYPE.PROFILE_LANGUAGES.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_languages_locked, null))
                    TYPE.PROFILE_CONTACTS.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_contacts_locked, null))
                    TYPE.PROFILE_MOODS.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_moods_locked, null))
                    TYPE.PROFILE_MEDIA.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_media_locked, null))
                    TYPE.PROFILE_SOCIAL_MEDIA.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_social_media_locked, null))
                    TYPE.PROFILE_LEGAL_FINANCES.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_legal_finances_locked, null))
                    TYPE.COURSE.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_course_locked, null))
                    TYPE.TASK.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_task_locked, null))
                    // A trophy's icon depends on the trophy kind, not the step type. CUSTOM loads
                    // the step's own icon URL with ic_custom_trophy as the fallback. A trophy
                    // value that matches no branch sets nothing.
                    TYPE.TROPHY.key -> {
                        val trophy = getItem(position).trophy
                        if (trophy == Trophy.TYPE.SCORES.type) {
                            holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_scores, null))
                        } else if (trophy == Trophy.TYPE.POINTS.type) {
                            holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_points, null))
                        } else if (trophy == Trophy.TYPE.WINNER.type) {
                            holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_winner, null))
                        } else if (trophy == Trophy.TYPE.STIMULUS.type) {
                            holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_stimulus, null))
                        } else if (trophy == Trophy.TYPE.TOP_PLAYER.type) {
                            holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_top_player, null))
                        } else if (trophy == Trophy.TYPE.CUSTOM.type) {
                            val trophyCustom = getItem(position).trophyCustom
                            setImageView(aq, holder.journeyStepIcon, trophyCustom?.icon?.url, R.mipmap.ic_custom_trophy)
                        } else if (trophy == Trophy.TYPE.ELEARNING_1.type) {
                            holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_newbie, null))
                        } else if (trophy == Trophy.TYPE.ELEARNING_2.type) {
                            holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_experienced, null))
                        } else if (trophy == Trophy.TYPE.ELEARNING_3.type) {
                            holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_talent, null))
                        } else if (trophy == Trophy.TYPE.ELEARNING_4.type) {
                            holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_trophy_mastermind, null))
                        }
                    }
                    else -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_info_locked, null))
                }
            }
            // A LOCKED or IN_PROGRESS trophy step shows ic_journey_trophy_locked. A DONE trophy
            // shows its specific trophy art from the branch above instead.
            STATUS.LOCKED.key,
            STATUS.IN_PROGRESS.key -> {
                when (getItem(position).type) {
                    TYPE.GAME.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_game, null))
                    TYPE.SURVEY.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_survey, null))
                    TYPE.PROFILE_INFO.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_info, null))
                    TYPE.PROFILE_COMPANY.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_company, null))
                    TYPE.PROFILE_CAREER.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_career, null))
                    TYPE.PROFILE_EXPERIENCE.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_experience, null))
                    TYPE.PROFILE_HOBBIES.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_hobbies, null))
                    TYPE.PROFILE_SOFT_SKILLS.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_soft_skills, null))
                    TYPE.PROFILE_HARD_SKILLS.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_hard_skills, null))
                    TYPE.PROFILE_LANGUAGES.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_languages, null))
                    TYPE.PROFILE_CONTACTS.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_contacts, null))
                    TYPE.PROFILE_MOODS.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_moods, null))
                    TYPE.PROFILE_MEDIA.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_media, null))
                    TYPE.PROFILE_SOCIAL_MEDIA.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_social_media, null))
                    TYPE.PROFILE_LEGAL_FINANCES.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_legal_finances, null))
                    TYPE.COURSE.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_course, null))
                    TYPE.TASK.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_task, null))
                    TYPE.TROPHY.key -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_trophy_locked, null))
                    else -> holder.journeyStepIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_profile_info, null))
                }
            }
        }

        // Label for the folded face. journeyStepName copies it further down, so it is also the
        // default title of the unfolded face. Unknown types give an empty string.
        val journeyStepDescriptionText = when(getItem(position).type) {
            TYPE.GAME.key -> getString(R.string.journey_game)
            TYPE.SURVEY.key -> getString(R.string.journey_survey)
            TYPE.PROFILE_INFO.key -> getString(R.string.journey_profile_info)
            TYPE.PROFILE_COMPANY.key -> getString(R.string.journey_profile_company)
            TYPE.PROFILE_CAREER.key -> getString(R.string.journey_profile_career)
            TYPE.PROFILE_EXPERIENCE.key -> getString(R.string.journey_profile_experience)
            TYPE.PROFILE_HOBBIES.key -> getString(R.string.journey_profile_hobbies)
            TYPE.PROFILE_SOFT_SKILLS.key -> getString(R.string.journey_profile_soft_skills)
            TYPE.PROFILE_HARD_SKILLS.key -> getString(R.string.journey_profile_hard_skills)
            TYPE.PROFILE_LANGUAGES.key -> getString(R.string.journey_profile_languages)
            TYPE.PROFILE_CONTACTS.key -> getString(R.string.journey_profile_contacts)
            TYPE.PROFILE_MOODS.key -> getString(R.string.journey_profile_moods)
            TYPE.PROFILE_MEDIA.key -> getString(R.string.journey_profile_media)
            TYPE.PROFILE_SOCIAL_MEDIA.key -> getString(R.string.journey_profile_social_media)
            TYPE.PROFILE_LEGAL_FINANCES.key -> getString(R.string.journey_profile_legal_financial)
            TYPE.COURSE.key -> getString(R.string.journey_course)
            TYPE.TASK.key -> getString(R.string.journey_task)
            TYPE.TROPHY.key -> {
                // Lists the same trophy kinds as the icon block above. Keep the two lists in step
                // when a kind is added, or a trophy can get an icon without a label, or a label
                // without an icon.
                val trophy = getItem(position).trophy
                when {
                    trophy == Trophy.TYPE.SCORES.type -> getString(R.string.scores_trophy)
                    trophy == Trophy.TYPE.POINTS.type -> getString(R.string.points_trophy)
                    trophy == Trophy.TYPE.WINNER.type -> getString(R.string.winner_trophy)
                    trophy == Trophy.TYPE.STIMULUS.type -> getString(R.string.stimulus_trophy)
                    trophy == Trophy.TYPE.TOP_PLAYER.type -> getString(R.string.topplayer_trophy)
                    trophy == Trophy.TYPE.CUSTOM.type -> {
                        val trophyCustom = getItem(position).trophyCustom
                        // A custom trophy uses its own name and falls back to the generic trophy
                        // label when trophyCustom or its name is null.
                        trophyCustom?.name ?: getString(R.string.journey_trophy)
                    }
                    trophy == Trophy.TYPE.ELEARNING_1.type -> getString(R.string.e_learning_1_trophy)
                    trophy == Trophy.TYPE.ELEARNING_2.type -> getString(R.string.e_learning_2_trophy)
                    trophy == Trophy.TYPE.ELEARNING_3.type -> getString(R.string.e_learning_3_trophy)
                    trophy == Trophy.TYPE.ELEARNING_4.type -> getString(R.string.e_learning_4_trophy)
                    else -> getString(R.string.journey_trophy)
                }
            }
            else -> ""
        }

        holder.journeyStepDescription?.text = journeyStepDescriptionText

        // Step numbers count from 1 in list order, so position 0 shows step 1 and position 4 shows
        // step 5, whatever the step's own data holds.
        holder.journeyStepNumber?.text = getString(R.string.journey_step, (position + 1))
        // A null maxDays is shown as 0 days.
        holder.journeyStepDays?.text = getString(R.string.journey_days, getItem(position).maxDays ?: 0)
        // Only levels 2, 3 and 4 have their own labels. A level of 1, null, 0 or anything above 4
        // shows the level 1 text.
        holder.journeyStepLevel?.text = when(getItem(position).level) {
            2 -> getString(R.string.journey_level_2)
            3 -> getString(R.string.journey_level_3)
            4 -> getString(R.string.journey_level_4)
            else -> getString(R.string.journey_level_1)
        }

        // The unfolded face repeats the folded icon. For ordinary steps it is copied from
        // journeyStepIcon, which the status block above has already set, so this code must stay
        // after that block. Custom trophies load their URL into this view separately instead of
        // copying.
        if (getItem(position).type == TYPE.TROPHY.key && getItem(position).trophy == Trophy.TYPE.CUSTOM.type) {
            val trophyCustom = getItem(position).trophyCustom
            setImageView(aq, holder.journeyStepIconName, trophyCustom?.icon?.url, R.mipmap.ic_custom_trophy)
        } else {
            holder.journeyStepIconName?.setImageDrawable(holder.journeyStepIcon?.drawable)
        }

        // Default title for the unfolded face. The GAME, SURVEY and COURSE branches below replace
        // it with the entity's own name when one exists.
        holder.journeyStepName?.text = holder.journeyStepDescription?.text

        // Fills the unfolded body for each step type. TROPHY and unknown types have no branch
        // here, so their body views keep what they already hold. TROPHY rows always use the trophy
        // layout, so their holders are reused only by other trophy rows.
        when(getItem(position).type) {
            TYPE.GAME.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                // Clears any compound drawable that a recycled survey, profile or task row left on
                // the title.
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                holder.goToStepButton?.text = getString(R.string.journey_go_to_game)
                holder.journeyStepProgress?.setVisibility(View.VISIBLE)

                // Progress is rounded to an int and capped for display. For example, 42.4 shows 42
                // with the game's own progress string, and 100.4 rounds to 100 and still uses that
                // string. 130.7 rounds to 131 and shows a full bar with the literal text 100%.
                val progress = (getItem(position).game?.progress ?: 0f).roundToInt()
                holder.journeyProgress?.progress = if (progress > 100) 100 else progress
                holder.journeyProgressValue?.text = if (progress > 100) "100%" else getItem(position).game?.progressAsString

                // The game type decides the title, description and name. A null game or gameType
                // falls to the else branch, which sets only the name.
                when(getItem(position).game?.gameType?.type) {
                    GameType.TYPE.Productivity.key -> {
                        // The title combines the ranking text from ActivityUtils with the game's
                        // points, which show as 0 when null.
                        holder.journeyStepTaskTitle?.text = getString(R.string.journey_game_raking, ActivityUtils.getRankingAsString(context, getItem(position).game), getItem(position).game?.points ?: 0)
                        holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_game_score)
                        holder.journeyStepName?.text = getItem(position).game?.name ?: getString(R.string.journey_game)
                    }
                    GameType.TYPE.Crosselling.key -> {
                        holder.journeyStepTaskTitle?.text = getString(R.string.journey_game_raking, ActivityUtils.getRankingAsString(context, getItem(position).game), getItem(position).game?.points ?: 0)
                        holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_game_cross_selling)
                        holder.journeyStepName?.text = getItem(position).game?.name ?: getString(R.string.journey_game)
                    }
                    GameType.TYPE.Profiling.key -> {
                        holder.journeyStepTaskTitle?.text = getItem(position).game?.gameType?.name ?: getString(R.string.journey_game)
                        holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_game_profile)
                        holder.journeyStepName?.text = getItem(position).game?.name ?: getString(R.string.journey_game)
                    }
                    GameType.TYPE.Candidates.key -> {
                        holder.journeyStepTaskTitle?.text = getItem(position).game?.gameType?.name ?: getString(R.string.journey_game)
                        holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_game_candidates)
                        holder.journeyStepName?.text = getItem(position).game?.name ?: getString(R.string.journey_game)

                        // Candidates games replace the progress set above with a count against a
                        // fixed target of 6. Three candidates give 50 and the text 3/6. Zero or a
                        // null count gives 0 and 0/6.
                        val candidates = getItem(position).game?.candidates ?: 0
                        val progress = (candidates / 6f) * 100f
                        holder.journeyProgress?.progress = progress.roundToInt()
                        // String.format here formats %d in the default locale.
                        holder.journeyProgressValue?.text = String.format("%d/6", candidates)
                    }
                    GameType.TYPE.ELearning.key -> {
                        holder.journeyStepTaskTitle?.text = getString(R.string.journey_course)
                        holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_game_learning)
                        holder.journeyStepName?.text = getItem(position).game?.name ?: getString(R.string.journey_game)
                    }
                    else -> {
                        holder.journeyStepName?.text = getString(R.string.journey_game)
                    }
                }
            }
            TYPE.SURVEY.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                // The survey title carries a small survey icon and the question count, which is 0
                // when the survey or its count is null.
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_journey_step_survey_small,0, 0, 0)
                holder.journeyStepTaskTitle?.text = getString(R.string.journey_step_survey_questions, getItem(position).survey?.totalQuestions ?: 0)
                // A null survey or description sets empty text, so the row never keeps a recycled
                // value.
                holder.journeyStepTaskDescription?.text = getItem(position).survey?.description ?: ""
                holder.goToStepButton?.text = getString(R.string.journey_go_to_survey)
                // The name falls back to the generic survey label when the survey or its title is
                // null.
                holder.journeyStepName?.text = getItem(position).survey?.title ?: getString(R.string.journey_survey)
                holder.journeyStepProgress?.setVisibility(View.GONE)

                // A submitted survey relabels the button as mark-as-done. onClick tests the same
                // isSubmitted flag to call markStepAsDone instead of onClickStep, which keeps the
                // label and the action matched.
                if (getItem(position).survey?.surveyContext?.isSubmitted == true) {
                    holder.goToStepButton?.text = getString(R.string.journey_step_as_done)
                }

            }
            TYPE.COURSE.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                holder.journeyStepTaskTitle?.text = getString(R.string.journey_modules, getItem(position).course?.modules ?: 0)
                holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_course)
                holder.goToStepButton?.text = getString(R.string.journey_go_to_course)
                holder.journeyStepName?.text = getItem(position).course?.name ?: getString(R.string.journey_course)
                holder.journeyStepProgress?.setVisibility(View.VISIBLE)

                // Same rounding and cap as for games. For example, 99.6 rounds to 100.
                val progress = (getItem(position).course?.progress ?: 0f).roundToInt()
                holder.journeyProgress?.progress = if (progress > 100) 100 else progress
                holder.journeyProgressValue?.text = if (progress > 100) "100%" else getItem(position).course?.getProgressAsString()

                // At a rounded value of 100 the button reads mark-as-done. onClick repeats this
                // rounding and comparison to choose markStepAsDone, so both places must change
                // together.
                if (progress == 100) {
                    holder.goToStepButton?.text = getString(R.string.journey_step_as_done)
                }
            }
            // The profile branches from here on differ only in their description string. Each sets
            // a clock icon, the take-few-minutes title and the fill-it button, and hides the
            // progress.
            TYPE.PROFILE_INFO.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_journey_step_clock_small,0, 0, 0)
                holder.journeyStepTaskTitle?.text = getString(R.string.take_few_minutes)
                holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_profile_info)
                holder.goToStepButton?.text = getString(R.string.journey_fill_it)
                holder.journeyStepProgress?.setVisibility(View.GONE)
            }
            TYPE.PROFILE_COMPANY.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_journey_step_clock_small,0, 0, 0)
                holder.journeyStepTaskTitle?.text = getString(R.string.take_few_minutes)
                holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_profile_company)
                holder.goToStepButton?.text = getString(R.string.journey_fill_it)
                holder.journeyStepProgress?.setVisibility(View.GONE)
            }
            TYPE.PROFILE_CAREER.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_journey_step_clock_small,0, 0, 0)
                holder.journeyStepTaskTitle?.text = getString(R.string.take_few_minutes)
                holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_profile_career)
                holder.goToStepButton?.text = getString(R.string.journey_fill_it)
                holder.journeyStepProgress?.setVisibility(View.GONE)
            }
            TYPE.PROFILE_EXPERIENCE.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_journey_step_clock_small,0, 0, 0)
                holder.journeyStepTaskTitle?.text = getString(R.string.take_few_minutes)
                holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_profile_experience)
                holder.goToStepButton?.text = getString(R.string.journey_fill_it)
                holder.journeyStepProgress?.setVisibility(View.GONE)
            }
            TYPE.PROFILE_HOBBIES.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_journey_step_clock_small,0, 0, 0)
                holder.journeyStepTaskTitle?.text = getString(R.string.take_few_minutes)
                holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_profile_hobbies)
                holder.goToStepButton?.text = getString(R.string.journey_fill_it)
                holder.journeyStepProgress?.setVisibility(View.GONE)
            }
            TYPE.PROFILE_SOFT_SKILLS.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_journey_step_clock_small,0, 0, 0)
                holder.journeyStepTaskTitle?.text = getString(R.string.take_few_minutes)
                holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_profile_soft_skills)
                holder.goToStepButton?.text = getString(R.string.journey_fill_it)
                holder.journeyStepProgress?.setVisibility(View.GONE)
            }
            TYPE.PROFILE_HARD_SKILLS.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_journey_step_clock_small,0, 0, 0)
                holder.journeyStepTaskTitle?.text = getString(R.string.take_few_minutes)
                holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_profile_hard_skills)
                holder.goToStepButton?.text = getString(R.string.journey_fill_it)
                holder.journeyStepProgress?.setVisibility(View.GONE)
            }
            TYPE.PROFILE_LANGUAGES.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_journey_step_clock_small,0, 0, 0)
                holder.journeyStepTaskTitle?.text = getString(R.string.take_few_minutes)
                holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_profile_language)
                holder.goToStepButton?.text = getString(R.string.journey_fill_it)
                holder.journeyStepProgress?.setVisibility(View.GONE)
            }
            TYPE.PROFILE_CONTACTS.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_journey_step_clock_small,0, 0, 0)
                holder.journeyStepTaskTitle?.text = getString(R.string.take_few_minutes)
                holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_profile_contacts)
                holder.goToStepButton?.text = getString(R.string.journey_fill_it)
                holder.journeyStepProgress?.setVisibility(View.GONE)
            }
            TYPE.PROFILE_MOODS.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_journey_step_clock_small,0, 0, 0)
                holder.journeyStepTaskTitle?.text = getString(R.string.take_few_minutes)
                holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_profile_moods)
                holder.goToStepButton?.text = getString(R.string.journey_fill_it)
                holder.journeyStepProgress?.setVisibility(View.GONE)
            }
            TYPE.PROFILE_MEDIA.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_journey_step_clock_small,0, 0, 0)
                holder.journeyStepTaskTitle?.text = getString(R.string.take_few_minutes)
                holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_profile_media)
                holder.goToStepButton?.text = getString(R.string.journey_fill_it)
                holder.journeyStepProgress?.setVisibility(View.GONE)
            }
            TYPE.PROFILE_SOCIAL_MEDIA.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_journey_step_clock_small,0, 0, 0)
                holder.journeyStepTaskTitle?.text = getString(R.string.take_few_minutes)
                holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_profile_social_media)
                holder.goToStepButton?.text = getString(R.string.journey_fill_it)
                holder.journeyStepProgress?.setVisibility(View.GONE)
            }
            TYPE.PROFILE_LEGAL_FINANCES.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_journey_step_clock_small,0, 0, 0)
                holder.journeyStepTaskTitle?.text = getString(R.string.take_few_minutes)
                holder.journeyStepTaskDescription?.text = getString(R.string.journey_step_description_profile_legal_financial)
                holder.goToStepButton?.text = getString(R.string.journey_fill_it)
                holder.journeyStepProgress?.setVisibility(View.GONE)
            }
            // A task takes its title and description straight from the step, and its button starts
            // as mark-as-done. The task-validation block at the end of this method may relabel or
            // disable the button.
            TYPE.TASK.key -> {
                holder.journeyStepTaskTitle?.setVisibility(View.VISIBLE)
                holder.journeyStepTaskTitle?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_journey_step_task_small,0, 0, 0)
                holder.journeyStepTaskTitle?.text = getItem(position).title
                holder.journeyStepTaskDescription?.text = getItem(position).description
                holder.goToStepButton?.text = getString(R.string.journey_step_as_done)
                holder.journeyStepProgress?.setVisibility(View.GONE)
            }
        }

        // Dims the folded header to half opacity for DONE steps. A DONE trophy keeps its
        // description and arrow fully opaque. Any other status leaves alpha as it already was.
        when(getItem(position).status) {
            JourneyStep.STATUS.LOCKED.key, STATUS.IN_PROGRESS.key -> {
                holder.journeyStepNumber?.alpha = 1f
                holder.journeyStepDays?.alpha = 1f
                holder.journeyStepLevel?.alpha = 1f
                holder.journeyStepDescription?.alpha = 1f
                holder.journeyStepArrow?.alpha = 1f
                holder.trophyLocker?.visibility = View.VISIBLE
            }
            STATUS.DONE.key -> {
                holder.journeyStepNumber?.alpha = 0.50f
                holder.journeyStepDays?.alpha = 0.50f
                holder.journeyStepLevel?.alpha = 0.50f
                // An earned trophy stays fully legible; only its number, days and level are
                // dimmed.
                if (getItem(position).type == TYPE.TROPHY.key) {
                    holder.journeyStepDescription?.alpha = 1f
                    holder.journeyStepArrow?.alpha = 1f
                } else {
                    holder.journeyStepDescription?.alpha = 0.50f
                    holder.journeyStepArrow?.alpha = 0.50f
                }
                holder.trophyLocker?.visibility = View.GONE
            }
        }

        // The locker covers locked trophies, unpaid journeys and locked steps of sequential journeys
        holder.trophyLocker?.visibility = when {
            // Trophy steps come first and depend on status alone, so an UNPAID journey still shows
            // DONE trophies uncovered. These conditions match the ones onClick uses to refuse
            // folding, so a covered cell cannot be opened; change both together.
            getItem(position).type == TYPE.TROPHY.key -> {
                when (getItem(position).status) {
                    JourneyStep.STATUS.LOCKED.key, STATUS.IN_PROGRESS.key -> View.VISIBLE
                    STATUS.DONE.key -> View.GONE
                    else -> View.GONE
                }
            }
            // In an UNPAID journey every non-trophy step is covered, whatever its status.
            journey.purchaseStatus == Journey.PURCHASE_TYPE.UNPAID.type -> View.VISIBLE
            else -> {
                // A null isSequential counts as non-sequential. Otherwise only LOCKED steps of a
                // sequential journey are covered.
                if (journey.isSequential == true) {
                    when (getItem(position).status) {
                        JourneyStep.STATUS.LOCKED.key -> View.VISIBLE
                        STATUS.IN_PROGRESS.key,
                        STATUS.DONE.key -> View.GONE
                        else -> View.GONE
                    }
                } else {
                    View.GONE
                }
            }
        }

        // In a sequential journey a LOCKED step shows the lock and its button is disabled. In a
        // non-sequential journey the lock is hidden and the button enabled. DONE always disables
        // the button and shows the done mark.
        when(getItem(position).status) {
            STATUS.LOCKED.key -> {
                // The lock drawable is set for every LOCKED step, even in a non-sequential
                // journey, where the branch below then hides it.
                holder.journeyStepStatus?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_step_locked, null))
                holder.journeyStepStatusName?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_step_locked, null))

                if (journey.isSequential == true) {
                    holder.journeyStepStatus?.setVisibility(View.VISIBLE)
                    holder.journeyStepStatusName?.setVisibility(View.VISIBLE)
                    // A disabled button does not dispatch clicks, so onClick never receives a tap
                    // on this step.
                    holder.goToStepButton?.isEnabled = false
                } else {
                    holder.journeyStepStatus?.setVisibility(View.INVISIBLE)
                    holder.journeyStepStatusName?.setVisibility(View.INVISIBLE)
                    holder.goToStepButton?.isEnabled = true
                }
            }
            STATUS.IN_PROGRESS.key -> {
                // INVISIBLE hides the status mark but keeps its space in the layout.
                holder.journeyStepStatus?.setVisibility(View.INVISIBLE)
                holder.journeyStepStatusName?.setVisibility(View.INVISIBLE)
                holder.goToStepButton?.isEnabled = true
            }
            STATUS.DONE.key -> {
                holder.journeyStepStatus?.setVisibility(View.VISIBLE)
                holder.journeyStepStatusName?.setVisibility(View.VISIBLE)
                // DONE disables the button. onClick also ignores DONE steps, so the two rules
                // agree.
                holder.goToStepButton?.isEnabled = false

                holder.journeyStepStatus?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_step_done, null))
                holder.journeyStepStatusName?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_step_done, null))
            }
        }

        // Runs last so a task's validation state overrides the status block. Any taskStatus other
        // than the three handled values, including null, keeps what the status block set.
        if (getItem(position).type == TYPE.TASK.key) {
            val taskStatus = getItem(position).taskStatus

            // A pending task disables the button with a waiting label and a waiting mark.
            if (taskStatus == JourneyTaskValidation.STATUS.PENDING.stat) {
                holder.journeyStepStatus?.setVisibility(View.VISIBLE)
                holder.journeyStepStatusName?.setVisibility(View.VISIBLE)
                holder.goToStepButton?.isEnabled = false
                holder.goToStepButton?.text = getString(R.string.task_waiting_approval)

                holder.journeyStepStatus?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_step_waiting, null))
                holder.journeyStepStatusName?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_step_waiting, null))
            } else if (taskStatus == JourneyTaskValidation.STATUS.APPROVED.stat) {
                holder.journeyStepStatus?.setVisibility(View.VISIBLE)
                holder.journeyStepStatusName?.setVisibility(View.VISIBLE)
                holder.goToStepButton?.isEnabled = false
                holder.goToStepButton?.text = getString(R.string.task_approved)

                holder.journeyStepStatus?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_step_done, null))
                holder.journeyStepStatusName?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_journey_step_done, null))

            } else if (taskStatus == JourneyTaskValidation.STATUS.REJECTED.stat) {
                holder.journeyStepStatus?.setVisibility(View.VISIBLE)
                holder.journeyStepStatusName?.setVisibility(View.VISIBLE)
                // A rejected task enables the button again with the mark-as-done label. onClick
                // then passes the tap to onClickStep only if the step status is LOCKED or
                // IN_PROGRESS.
                holder.goToStepButton?.isEnabled = true
                holder.goToStepButton?.text = getString(R.string.journey_step_as_done)

                holder.journeyStepStatus?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_step_rejected, null))
                holder.journeyStepStatusName?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_step_rejected, null))
            }
        }
    }

    /**
     * Replaces the journey whose purchase status and sequential flag drive lockers, status marks
     * and folding permission. It then passes the current list back to the base adapter's update.
     */
    fun unLockJourney(journey: Journey) {
        this.journey = journey
        this.update(this.getList())
    }

    /**
     * View-type ids that getItemViewType returns and onCreateViewHolder reads back.
     */
    companion object {
        const val TYPE_STEP = 0
        const val TYPE_TROPHY = 1
    }

    /**
     * Callbacks from the action button. markStepAsDone is used for a submitted survey or for a
     * course whose rounded progress is 100; every other dispatch goes to onClickStep.
     */
    interface OnClickStepListener {
        fun onClickStep(view: View?, position: Int, step: JourneyStep)

        fun markStepAsDone(view: View?, position: Int, step: JourneyStep)
    }

    /**
     * Looks up the views of either layout once. Each field is nullable because findViewById
     * returns null for ids a layout does not contain, which is why every access in bind uses ?. .
     * As an inner class it can reach the adapter's getItem, journey, listener and lastStepOpenned.
     */
    inner class ViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var viewType: Int = viewType
        /**
         * The folding cell holding the folded and unfolded faces. In a layout without it, every
         * fold call is skipped through ?. .
         */
        var fc: FoldingCell? = itemView.findViewById(R.id.folding_cell)

        var journeyStepIcon: ImageView? = itemView.findViewById(R.id.journeyStepIcon)
        var journeyStepStatus: ImageView? = itemView.findViewById(R.id.journeyStepStatus)
        var journeyStepDescription: TextView? = itemView.findViewById(R.id.journeyStepDescription)
        var journeyStepNumber: TextView? = itemView.findViewById(R.id.journeyStepNumber)
        var journeyStepDays: TextView? = itemView.findViewById(R.id.journeyStepDays)
        var journeyStepLevel: TextView? = itemView.findViewById(R.id.journeyStepLevel)
        var journeyStepArrow: ImageView? = itemView.findViewById(R.id.journeyStepArrow)
        /**
         * Overlay that covers rows that cannot be opened. Its visibility is decided at bind time.
         */
        var trophyLocker: View? = itemView.findViewById(R.id.trophyLocker)

        /**
         * The fields from here on belong to the unfolded face and mirror the folded icon, status
         * mark and name.
         */
        var journeyStepIconName: ImageView? = itemView.findViewById(R.id.journeyStepIconName)
        var journeyStepStatusName: ImageView? = itemView.findViewById(R.id.journeyStepStatusName)
        var journeyStepName: TextView? = itemView.findViewById(R.id.journeyStepName)
        var journeyStepTaskTitle: TextView? = itemView.findViewById(R.id.journeyStepTaskTitle)
        var journeyStepTaskDescription: TextView? = itemView.findViewById(R.id.journeyStepTaskDescription)
        var journeyStepProgress: View? = itemView.findViewById(R.id.journeyStepProgress)
        var journeyProgress: ProgressBar? = itemView.findViewById(R.id.journeyProgress)
        var journeyProgressValue: TextView? = itemView.findViewById(R.id.journeyProgressValue)
        var goToStepButton: Button? = itemView.findViewById(R.id.goToStepButton)

        init {

            // The button and the cell share this holder as their listener, and onClick tells them
            // apart by view id.
            goToStepButton?.setOnClickListener(this)

            // Sets a 500 ms animation, a back-side colour and one additional flip. 0xff444444 is a
            // Long literal in Kotlin, so toInt() converts it to the ARGB int the call expects.
            fc?.initialize(500, 0xff444444.toInt(), 1)
            fc?.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // adapterPosition is NO_POSITION while the row is being removed or before layout
            // settles. The tap is dropped then, so getItem is never called with that value.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when (v?.id) {
                R.id.goToStepButton -> {
                    // DONE steps dispatch nothing. A LOCKED step in a sequential journey has its
                    // button disabled at bind time, so its taps never reach this point.
                    if (getItem(adapterPosition).status == JourneyStep.STATUS.LOCKED.key ||
                            getItem(adapterPosition).status == STATUS.IN_PROGRESS.key) {

                        // Surveys and courses choose between the two callbacks using the same
                        // tests bind used for the button label. Every other type always calls
                        // onClickStep.
                        when (getItem(adapterPosition).type) {
                            TYPE.SURVEY.key -> {
                                if (getItem(adapterPosition).survey?.surveyContext?.isSubmitted == true) {
                                    mOnClickStepListener.markStepAsDone(v, adapterPosition, getItem(adapterPosition))
                                } else {
                                    mOnClickStepListener.onClickStep(v, adapterPosition, getItem(adapterPosition))
                                }
                            }
                            TYPE.COURSE.key -> {
                                val progress = (getItem(adapterPosition).course?.progress ?: 0f).roundToInt()
                                if (progress == 100) {
                                    mOnClickStepListener.markStepAsDone(v, adapterPosition, getItem(adapterPosition))
                                } else {
                                    mOnClickStepListener.onClickStep(v, adapterPosition, getItem(adapterPosition))
                                }
                            }
                            else -> mOnClickStepListener.onClickStep(v, adapterPosition, getItem(adapterPosition))
                        }
                    }
                }
                R.id.folding_cell -> {
                    // Whether the cell is allowed to fold or unfold
                    var isUnFolded = false

                    // Decides whether the cell may fold or unfold. Trophies open only when their
                    // status is neither LOCKED nor IN_PROGRESS. Other steps never open in an
                    // UNPAID journey, and in a sequential journey only LOCKED steps stay shut.
                    if (getItem(adapterPosition).type == TYPE.TROPHY.key) {
                        when (getItem(adapterPosition).status) {
                            JourneyStep.STATUS.LOCKED.key, STATUS.IN_PROGRESS.key -> {
                            }
                            else -> isUnFolded = true
                        }
                    } else {
                        if (journey.purchaseStatus != Journey.PURCHASE_TYPE.UNPAID.type) {
                            if (journey.isSequential == true) {
                                when (getItem(adapterPosition).status) {
                                    JourneyStep.STATUS.LOCKED.key -> {
                                    }
                                    else -> isUnFolded = true
                                }
                            } else {
                                isUnFolded = true
                            }
                        }
                    }

                    // toggle(false) animates, unlike the skip-animation calls used at bind. The
                    // remembered position follows the state the cell reports afterwards: unfolding
                    // records this row, and folding clears the record only if this row is the one
                    // remembered.
                    if (isUnFolded) {
                        fc?.toggle(false)
                        if (fc?.isUnfolded == true) {
                            lastStepOpenned = adapterPosition
                        } else {
                            // Opening a second cell moves lastStepOpenned to it without folding
                            // the first cell on screen. The first cell folds when it is next
                            // rebound.
                            if (lastStepOpenned == adapterPosition) {
                                lastStepOpenned = -1
                            }
                        }
                    }
                }
            }
        }
    }
}
