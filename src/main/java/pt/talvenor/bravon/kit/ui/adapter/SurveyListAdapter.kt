/*
 * Shows a survey as a RecyclerView: one row per question, with a layout picked by question type,
 * and a final row holding the submit button. The adapter keeps `answers` in step with the question
 * list, one SurveyAnswer per position. Each bind first restores the row's widgets from
 * answers[position], then attaches listeners that write user input back to that same index.
 * Clicking submit hands the whole answers list to mOnSummitSurveyListener. Listeners are detached
 * or report only on user actions, so refilling a recycled row never writes into another question's
 * answer.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.SurveyAnswer
import pt.talvenor.bravon.core.kit.domain.entity.SurveyQuestion
import pt.talvenor.bravon.core.kit.domain.entity.SurveyQuestionChoice
import pt.talvenor.bravon.core.kit.domain.entity.SurveyQuestionOption
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm

/**
 * width is the list's pixel width and sets the question image height. wallType picks the closing
 * text of the submit row.
 */
class SurveyListAdapter(
    context: Context,
    val width: Int,
    private val wallType: String,
    list: ArrayList<SurveyQuestion>,
    var mOnSummitSurveyListener: OnSummitSurveyListener?
) :
    RecyclerArrayAdapter<SurveyQuestion, SurveyListAdapter.ViewHolder>(context, list) {

    interface OnSummitSurveyListener {
        fun onClickSubmit(answers: ArrayList<SurveyAnswer>)
    }

    /**
     * View type of the submit row. In onCreateViewHolder the question type ids are matched first,
     * so a question id equal to this value would take that branch instead of the submit layout.
     */
    var ID_SUBMIT: Int = 10

    /**
     * Indexed like the question list: answers[i] belongs to question i, and every listener below
     * writes through that index.
     */
    var answers: ArrayList<SurveyAnswer> = arrayListOf()

    init {
        initAnswers(list)
    }

    private fun initAnswers(list: ArrayList<SurveyQuestion>) {
        // Replaces the list with a new one instead of clearing it, so any values entered earlier
        // are dropped.
        answers = arrayListOf()
        list.forEach { question ->
            answers.add(SurveyAnswer(question._id))
        }
    }

    // One extra row at the end holds the submit button
    override fun getItemCount(): Int {
        // For example, 3 questions give 4 rows with the submit row at position 3. An empty list
        // gives 0 rows, so the submit row never appears on its own.
        return if (getList().size == 0) 0 else getList().size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Any type string not listed falls back to the opinion view type.
        return if (position == getList().size) ID_SUBMIT
        else {
            when (getItem(position).type) {
                SurveyQuestion.TYPE.CHOICE.key -> SurveyQuestion.TYPE.CHOICE.id
                SurveyQuestion.TYPE.OPTIONS.key -> SurveyQuestion.TYPE.OPTIONS.id
                SurveyQuestion.TYPE.EVALUATION.key -> SurveyQuestion.TYPE.EVALUATION.id
                SurveyQuestion.TYPE.OPINION.key -> SurveyQuestion.TYPE.OPINION.id
                SurveyQuestion.TYPE.MULTIPLE_ANSWERS.key -> SurveyQuestion.TYPE.MULTIPLE_ANSWERS.id
                else -> SurveyQuestion.TYPE.OPINION.id
            }
        }
    }

    /**
     * Builds each holder from the layout for its type. An unknown view type gets the opinion
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            SurveyQuestion.TYPE.CHOICE.id -> ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_survey_list_item_choice, parent, false),
                viewType
            )
            SurveyQuestion.TYPE.OPTIONS.id -> ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_survey_list_item_options, parent, false),
                viewType
            )
            SurveyQuestion.TYPE.EVALUATION.id -> ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_survey_list_item_evaluation, parent, false),
                viewType
            )
            SurveyQuestion.TYPE.OPINION.id -> ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_survey_list_item_opinion, parent, false),
                viewType
            )
            SurveyQuestion.TYPE.MULTIPLE_ANSWERS.id -> ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_survey_list_item_multiple_answers, parent, false),
                viewType
            )
            ID_SUBMIT -> ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_survey_list_item_submit, parent, false),
                viewType
            )
            else -> ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_survey_list_item_opinion, parent, false),
                viewType
            )
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        val aq = AQuery(context).recycle(holder.itemView)

        if (holder.viewType != ID_SUBMIT) {
            // Positions are zero-based, so the first question shows as number 1.
            holder.questionNumber?.text = getString(R.string.question_number, position + 1)
            holder.question?.text = getItem(position).question
            holder.hint?.text = getItem(position).hint ?: ""

            // The image is shown only when both the image and its url are present. Otherwise it is
            // set to GONE, which also hides an image left over from a recycled row.
            if (getItem(position).image != null && getItem(position).image?.url != null) {
                holder.questionImage?.visibility = View.VISIBLE
                setImageView(aq, holder.questionImage, getItem(position).image?.url, R.drawable.ic_no_game_image)
            }
            else holder.questionImage?.visibility = View.GONE

            // A holder built with the opinion layout is always bound as an opinion, even when the
            // question's type string is unknown, so the fields that layout has are still filled.
            when (if (holder.viewType == SurveyQuestion.TYPE.OPINION.id) SurveyQuestion.TYPE.OPINION.key else getItem(position).type) {
                SurveyQuestion.TYPE.CHOICE.key -> {

                    // Only the first two choices are shown, one on each radio button.
                    holder.choice1?.text = getItem(position).choices?.get(0)?.choice ?: ""
                    holder.choice2?.text = getItem(position).choices?.get(1)?.choice ?: ""

                    // Detached first so that setting isChecked below cannot fire a listener left
                    // from an earlier position and overwrite that question's answer.
                    holder.choicesRadio?.setOnCheckedChangeListener(null)
                    // A stored answer checks the button whose choice id matches it. With no
                    // answer, the first choice is checked and also saved, so an untouched question
                    // is submitted with the first choice.
                    if ((answers[position].answer?.length ?: 0) > 0) {
                        holder.choice1?.isChecked = answers[position].answer == getItem(position).choices?.get(0)?.id
                        holder.choice2?.isChecked = answers[position].answer == getItem(position).choices?.get(1)?.id
                    }
                    else {
                        holder.choice1?.isChecked  = true
                        answers[position].answer = getItem(position).choices?.get(0)?.id
                    }

                    // The new listener keeps this position and saves the chosen choice id into
                    // that answer.
                    holder.choicesRadio?.setOnCheckedChangeListener(object :
                        OnChoicesChangeListener<RadioGroup?>(
                            position,
                            holder.choicesRadio,
                            getItem(position).choices
                        ) {
                        override fun onChoiceChanged(index: Int, choice: SurveyQuestionChoice?) {
                            answers[index].answer = choice?.id
                        }
                    })
                }
                SurveyQuestion.TYPE.OPTIONS.key -> {
                    Log.e("SURVEY", "options: " + getItem(position).options)

                    // Finds the option whose _id equals the stored answer and passes it as the
                    // initial selection. It is null when nothing is stored or no option matches.
                    val option = if ((answers[position].answer?.length ?: 0) > 0) {
                        getItem(position).options?.firstOrNull { option ->
                            option._id == answers[position].answer
                        }
                    } else null

                    // A new selector adapter is made on every bind. Its callback returns the
                    // position given here as indexId and saves the picked option's _id as the
                    // answer.
                    val adapter = SurveyOptionsSelectorAdapter(context, position, getItem(position).options ?: arrayListOf(), option, object : SurveyOptionsSelectorAdapter.OnSelectOptionListener {
                        override fun onSelectOption(
                            indexId: Int,
                            pos: Int,
                            option: SurveyQuestionOption
                        ) {
                            answers[indexId].answer = option._id
                        }

                    })

                    holder.optionsList?.setHasFixedSize(false)
                    holder.optionsList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    holder.optionsList?.isNestedScrollingEnabled = false
                    holder.optionsList?.adapter = adapter
                }

                SurveyQuestion.TYPE.EVALUATION.key -> {
                    // The labels show the range 1 to evaluationMax, while the bar itself is set
                    // from 0 to evaluationMax.
                    holder.evaluationStart?.text  =  "1"
                    holder.evaluationEnd?.text  =  "${getItem(position).evaluationMax}"

                    // A null evaluationMax gives a bar with max 0.
                    holder.evaluationBar?.max = getItem(position).evaluationMax ?: 0
                    // A stored evaluation of 0 or null shows as 0. This setter is not detached,
                    // but the listener reports only when a touch ends, so setting progress here
                    // never changes answers.
                    if ((answers[position].evaluation ?: 0) > 0)
                        holder.evaluationBar?.progress = answers[position].evaluation ?: 0
                    else
                        holder.evaluationBar?.progress = 0

                    holder.evaluationBar?.setOnSeekBarChangeListener(object : OnEvaluationChangeListener<SeekBar?>(position, holder.evaluationBar) {
                        override fun onEvaluationChanged(index: Int, evaluation: Int) {
                            answers[index].evaluation = evaluation
                        }
                    })
                }

                SurveyQuestion.TYPE.OPINION.key -> {
                    // Removes the watcher from this holder's last bind. Without this, the setText
                    // below would write into the old position's opinion, and watchers would pile
                    // up on the field.
                    holder.opinionWatcher?.let { holder.opinion?.removeTextChangedListener(it) }
                    // Only a non-empty stored opinion is written back into the field; otherwise
                    // the field is cleared.
                    if ((answers[position].opinion?.length ?: 0) > 0)
                        holder.opinion?.setText(answers[position].opinion)
                    else
                        holder.opinion?.setText("")

                    // Kept on the holder so the next bind can remove it. It saves the full text
                    // into answers[position].opinion after each edit.
                    holder.opinionWatcher = object : TextChangedListener<EditTextForm?>(position, holder.opinion) {
                        override fun onTextChanged(index: Int, s: Editable) {
                            answers[index].opinion = s.toString()
                        }
                    }
                    holder.opinion?.addTextChangedListener(holder.opinionWatcher)
                }

                SurveyQuestion.TYPE.MULTIPLE_ANSWERS.key -> {
                    // An empty or null stored list becomes null, meaning no boxes start checked.
                    val selected: ArrayList<String>? = if ((answers[position].multipleAnswers?.size ?: 0) > 0)
                        answers[position].multipleAnswers
                    else  null
                    val adapter = SurveyMultipleCheckboxSelectorAdapter(context, position, getItem(position).options ?: arrayListOf(), selected, object : SurveyMultipleCheckboxSelectorAdapter.OnSelectOptionListener {
                        override fun onUnSelectOption(
                            indexId: Int,
                            pos: Int,
                            option: SurveyQuestionOption
                        ) {
                            // Options with a null _id are added and removed as an empty string.
                            answers[indexId].multipleAnswers?.remove(option._id ?: "")
                        }

                        override fun onSelectOption(
                            indexId: Int,
                            pos: Int,
                            option: SurveyQuestionOption
                        ) {
                            answers[indexId].multipleAnswers?.add(option._id ?: "")
                        }

                    })

                    holder.optionsList?.setHasFixedSize(false)
                    holder.optionsList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    holder.optionsList?.isNestedScrollingEnabled = false
                    holder.optionsList?.adapter = adapter
                }
            }
        }
        else {
            // Event walls get their own closing text. Every other wallType gets the general one.
            if (wallType == WallEvent.TYPE.EVENT.key)
                holder.surveyQuestionsEnded?.text = getString(R.string.survey_event_questions_ended)
            else
                holder.surveyQuestionsEnded?.text = getString(R.string.survey_questions_ended)
        }
    }

    /**
     * Resets answers for the new items, so answers typed before the update are lost.
     */
    override fun update(items: ArrayList<SurveyQuestion>) {
        super.update(items)

        initAnswers(items)
    }

    /**
     * Every view is looked up in every layout; the ones a layout lacks stay null, and the safe
     * calls in onBindViewHolder skip them. viewType decides how the holder is set up and bound.
     */
    inner class ViewHolder (itemView: View, var viewType: Int) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var questionNumber: AppTextView?  =  itemView.findViewById(R.id.questionNumber)
        var question: AppTextView?  =  itemView.findViewById(R.id.question)
        var hint: AppTextView?  =  itemView.findViewById(R.id.hint)
        var questionImage: ImageView?  =  itemView.findViewById(R.id.questionImage)

        var evaluationStart: AppTextView?  =  itemView.findViewById(R.id.evaluationStart)
        var evaluationEnd: AppTextView?  =  itemView.findViewById(R.id.evaluationEnd)
        var evaluationBar: SeekBar?  =  itemView.findViewById(R.id.evaluationBar)
        var choicesRadio: RadioGroup?  =  itemView.findViewById(R.id.choicesRadio)
        var choice1: RadioButton?  =  itemView.findViewById(R.id.choice1)
        var choice2: RadioButton?  =  itemView.findViewById(R.id.choice2)
        var opinion: EditTextForm?  =  itemView.findViewById(R.id.opinion)
        var optionsList: RecyclerView?  =  itemView.findViewById(R.id.optionsList)
        var submitSurvey: Button? =  itemView.findViewById(R.id.submitSurvey)
        var surveyQuestionsEnded: AppTextView? = itemView.findViewById(R.id.surveyQuestionsEnded)
        var opinionWatcher: TextWatcher? = null


        init {
            // Only the layout that contains submitSurvey gets a click listener; in the others it
            // is null.
            submitSurvey?.setOnClickListener(this)
            if (viewType != ID_SUBMIT) {
                // Requires each question layout to hold questionImage inside a ConstraintLayout.
                // The height uses integer math, for example width 1080 gives 1080 * 170 / 350 =
                // 524 pixels.
                val layoutParams = questionImage?.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.height = width  *  170 / 350

                questionImage?.setLayoutParams(layoutParams)
            }
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                // Passes the adapter's live answers list, the same one the row listeners keep
                // writing to.
                R.id.submitSurvey -> mOnSummitSurveyListener?.onClickSubmit(answers)
            }
        }
    }


    /**
     * Turns the checked radio id into choice 0 or 1 and reports it with the position fixed when
     * the listener was made. Any other id is ignored.
     */
    abstract inner class OnChoicesChangeListener<T>(
        private val index: Int,
        private val target: T,
        private val choices: ArrayList<SurveyQuestionChoice>?
    ) : RadioGroup.OnCheckedChangeListener {

        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            if (checkedId == R.id.choice1)
                onChoiceChanged(index, choices?.get(0))
            else if (checkedId == R.id.choice2)
                onChoiceChanged(index, choices?.get(1))
        }

        abstract fun onChoiceChanged(index: Int, choice: SurveyQuestionChoice?)
    }

    abstract inner class OnEvaluationChangeListener<T>(
        private val index: Int,
        private val target: T
    ) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        /**
         * The value is reported only when the user lets go, once per drag, and never for progress
         * set in code.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            onEvaluationChanged(index, seekBar?.progress ?: 0)
        }

        abstract fun onEvaluationChanged(index: Int, evaluation: Int)
    }

    abstract inner class TextChangedListener<T>(
        private val index: Int,
        private val target: T
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        /**
         * Reports the whole current text, with the fixed position, after every change.
         */
        override fun afterTextChanged(s: Editable) {
            onTextChanged(index, s)
        }

        abstract fun onTextChanged(index: Int, s: Editable)
    }
}
