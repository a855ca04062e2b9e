/*
 * Binds a list of Lesson entries to RecyclerView rows and picks one of six row layouts from
 * whether the entry is a quiz and from its status. getItemViewType turns type and status into a
 * TYPE id, onCreateViewHolder inflates the layout for that id, and onBindViewHolder fills the
 * name, description, duration and image according to the lesson type. The counters numLesson and
 * numQuiz are shared across binds. update resets both to 1, and each bind of an unnumbered entry
 * takes the next number and writes it into the Lesson, so numbering follows the order in which
 * rows are first bound.
 */
package pt.talvenor.bravon.kit.ui.adapter.game.skills

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import kotlin.math.roundToInt

import pt.talvenor.bravon.core.kit.domain.entity.Lesson
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class LessonListAdapter(
    context: Context?,
    list: ArrayList<Lesson>,
    mOnActionListAdapterListener: OnListTypeAdapterListener<Lesson>
) :
    RecyclerArrayAdapter<Lesson, LessonListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener){

    /**
     * Next number handed to a non-quiz entry that has none yet. It starts at 0 here and only
     * becomes 1 once update runs.
     */
    var numLesson = 0
    var numQuiz = 0
    var activePosition: Int? = null

    /**
     * The id values are the view types returned by getItemViewType and compared in
     * onCreateViewHolder. They are not consecutive because no constant uses 2.
     */
    enum class TYPE constructor(public val id:Int){
        LESSON_LOCKED(0),LESSON_UNLOCKED(1), LESSON_DONE(3),
        QUIZ_LOCKED(4),QUIZ_UNLOCKED(5), QUIZ_DONE(6)
    }

    /**
     * Quiz entries map to the QUIZ_* ids and every other type maps to the LESSON_* ids. A status
     * outside LOCKED, UNLOCKED or DONE falls back to the locked id of its group, so such a quiz
     * gets QUIZ_LOCKED (4).
     */
    override fun getItemViewType(position: Int): Int {
        return if(getItem(position).type==Lesson.TYPE.QUIZ.key){
            when (getItem(position).status) {
                Lesson.STATUS.LOCKED.key -> TYPE.QUIZ_LOCKED.id
                Lesson.STATUS.UNLOCKED.key -> TYPE.QUIZ_UNLOCKED.id
                Lesson.STATUS.DONE.key -> TYPE.QUIZ_DONE.id
                else -> TYPE.QUIZ_LOCKED.id
            }
        } else {
            when (getItem(position).status) {
                Lesson.STATUS.LOCKED.key -> TYPE.LESSON_LOCKED.id
                Lesson.STATUS.UNLOCKED.key -> TYPE.LESSON_UNLOCKED.id
                Lesson.STATUS.DONE.key -> TYPE.LESSON_DONE.id
                else -> TYPE.LESSON_LOCKED.id
            }
        }
    }

    /**
     * Each view type has its own layout, so a recycled holder is only reused for rows with the
     * same type and status. Every layout must contain all five views that ViewHolder looks up, or
     * findViewById fails for that layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if(viewType==TYPE.LESSON_LOCKED.id) {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_lesson_list_item_locked, parent, false),viewType)
        } else if(viewType==TYPE.LESSON_UNLOCKED.id){
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_lesson_list_item_unlocked, parent, false),viewType)
        } else if(viewType==TYPE.LESSON_DONE.id){
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_lesson_list_item_done, parent, false),viewType)
        } else if(viewType==TYPE.QUIZ_LOCKED.id) {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_lesson_quiz_list_item_locked, parent, false),viewType)
        } else if(viewType==TYPE.QUIZ_UNLOCKED.id){
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_lesson_quiz_list_item_unlocked, parent, false),viewType)
        } else if(viewType==TYPE.QUIZ_DONE.id){
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_lesson_quiz_list_item_done, parent, false),viewType)
        } else
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_lesson_quiz_list_item_locked, parent, false),viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder,position)

        // A single AQuery scoped to this row's view serves the thumbnail loads in the branches
        // below.
        val aq = AQuery(context).recycle(holder.itemView)

        if(getItem(position).type==Lesson.TYPE.QUIZ.key) {
            // A quiz with numQuiz of zero or less takes the current counter value, and then the
            // counter advances. Because the number is stored on the Lesson, binding the same row
            // again keeps it. For example, right after update the first two unnumbered quizzes
            // bound get 1 and 2.
            if(getItem(position).numQuiz<=0) {
                this.getItem(position).numQuiz = numQuiz
                numQuiz++
            }
            holder.lessonName.text = getString(R.string.quiz_num, getItem(position).numQuiz)
        } else {
            if(getItem(position).numLesson<=0) {
                this.getItem(position).numLesson = numLesson
                numLesson++
            }
            // The numbered lesson label is used only when the entry's name is null or empty.
            holder.lessonName.text = if (getItem(position).name.isNullOrEmpty()) getString(R.string.lesson_num, getItem(position).numLesson)
            else getItem(position).name
        }

        if (getItem(position).type == Lesson.TYPE.VIDEO.key || getItem(position).type == Lesson.TYPE.YOUTUBE.key) {
            // Video and YouTube rows load the preview thumbnail, passing null when there is no
            // preview. A missing duration is formatted as 0.0.
            aq.id(holder.lessonImage).image(getItem(position).preview?.thumb, true, true, holder.lessonImage.width, 0, null, -2)
            holder.duration.text = Utils.getDurationAsCompletedString(getItem(position).duration?:0.0)
            holder.lessonDescription.text = when {
                getItem(position).description.isNullOrEmpty() -> getString(R.string.lesson_video)
                else -> getItem(position).description
            }
        } else if (getItem(position).type == Lesson.TYPE.IMAGES.key) {
            aq.id(holder.lessonImage).image(getItem(position).preview?.thumb, true, true, holder.lessonImage.width, 0, null, -2)
            // Image lessons show a slide count in the duration field instead of a time, and a null
            // images list counts as 0 slides.
            holder.duration.text = getString(R.string.num_slides, getItem(position).images?.size?:0)
            holder.lessonDescription.text = when {
                getItem(position).description.isNullOrEmpty() -> getString(R.string.lesson_images)
                else -> getItem(position).description
            }
        } else if (getItem(position).type == Lesson.TYPE.PDF.key) {
            aq.id(holder.lessonImage).image(getItem(position).preview?.thumb, true, true, holder.lessonImage.width, 0, null, -2)
            holder.duration.text = Utils.getDurationAsCompletedString(getItem(position).duration?:0.0)
            holder.lessonDescription.text = when {
                getItem(position).description.isNullOrEmpty() -> getString(R.string.lesson_pdf)
                else -> getItem(position).description
            }
        } else if (getItem(position).type == Lesson.TYPE.WEBINAR.key || getItem(position).type == Lesson.TYPE.ZOOM.key) {
            // Webinar and Zoom entries share one branch and differ from video only in their
            // fallback description.
            aq.id(holder.lessonImage).image(getItem(position).preview?.thumb, true, true, holder.lessonImage.width, 0, null, -2)
            holder.duration.text = Utils.getDurationAsCompletedString(getItem(position).duration?:0.0)
            holder.lessonDescription.text = when {
                getItem(position).description.isNullOrEmpty() -> getString(R.string.lesson_webinar)
                else -> getItem(position).description
            }
        } else if (getItem(position).type == Lesson.TYPE.QUIZ.key) {
            // Quiz rows use a fixed drawable instead of a preview and blank the duration. The
            // singular string is chosen only for exactly one question, so 0 or a null count uses
            // the plural form.
            holder.lessonImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_quiz_question))
            holder.duration.text = ""
            val questions = getItem(position).questions?:0
            holder.lessonDescription.text = if(questions==1) getString(R.string.num_question,questions) else getString(R.string.num_questions,questions)
        } else {
            aq.id(holder.lessonImage).image(getItem(position).preview?.thumb, true, true, holder.lessonImage.width, 0, null, -2)
            // The duration is set to an empty string rather than left alone when there is none,
            // because a recycled holder would otherwise still show the previous row's text.
            holder.duration.text = if(getItem(position).duration!=null) Utils.getDurationAsCompletedString(getItem(position).duration?:0.0) else ""
            holder.lessonDescription.text = when {
                getItem(position).description.isNullOrEmpty() -> getString(R.string.lesson)
                else -> getItem(position).description
            }
        }
    }

    /**
     * Stores the viewType it was created for, and looks up its views once per inflated row.
     */
    inner class ViewHolder(itemView: View,var viewType:Int) : RecyclerView.ViewHolder(itemView){
        var lessonName: AppTextView = itemView.findViewById(R.id.lessonName)
        var lessonDescription: AppTextView = itemView.findViewById(R.id.lessonDescription)
        var duration: AppTextView = itemView.findViewById(R.id.duration)
        var lessonImage: CircleImageView = itemView.findViewById(R.id.lessonImage)
        var status: ImageView = itemView.findViewById(R.id.status)
    }

    override fun update(items: ArrayList<Lesson>) {
        // Resets both counters to 1 before the base update so the next numbered lesson and quiz
        // start from 1. Entries that already carry a positive number keep it.
        numLesson = 1
        numQuiz = 1
        super.update(items)
    }

    private fun secondsToHoursMinutesSeconds(seconds: Int): ArrayList<Int> {
        // Splits a second count into hours, minutes and seconds. For example, 3725 gives [1, 2,
        // 5], since 3725/3600 = 1, 125/60 = 2 and 3725 % 60 = 5.
        return arrayListOf((seconds/3600),((seconds%3600)/60),(seconds%60))
    }

    private fun getTimeString(minutes:Int, seconds:Int):String{
        // Zero-pads single-digit values, so (5, 7) becomes "05:07" while (12, 30) stays "12:30".
        val prevM = if (minutes < 10) "0" +minutes else minutes.toString()
        val prevS = if (seconds < 10) "0" +seconds else seconds.toString()
        return "$prevM:$prevS"
    }

    private fun secondsToMinutes(seconds: Double): String {
        // Rounds before splitting, so 125.6 seconds becomes 126 and gives "2:06 min". Exactly 120
        // takes the first branch and gives "2:00 min".
        val minutes = seconds.roundToInt() / 60
        val secInMinute = seconds.roundToInt() % 60
        return when {
            secInMinute == 0 -> "$minutes:00 min"
            secInMinute < 10 -> String.format("%d:0%d min", minutes,secInMinute)
            else -> String.format("%d:%d min", minutes,secInMinute)
        }
    }

}
