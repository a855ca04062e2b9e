/*
 * Shows quiz answers as cards in a RecyclerView and paints each card according to its answer's
 * isCorrect state. onCreateViewHolder inflates the item layout. The ViewHolder then sizes the card
 * from the adapter's width and records the card's starting background. onBindViewHolder picks a
 * background, text colour and clickability from isCorrect and writes the answer's name. The
 * recorded background is what a card goes back to when isCorrect is null.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.QuizAnswer
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class QuizAnswerListAdapter(
        context: Context?, val width:Int, list: ArrayList<QuizAnswer>,
        mOnActionListAdapterListener: OnListTypeAdapterListener<QuizAnswer>
) : RecyclerArrayAdapter<QuizAnswer, QuizAnswerListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_quiz_answer_item, parent, false)
        return ViewHolder(v, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        super.initListeners(holder, position)

        // isCorrect is nullable. True paints the correct background, white text and makes the card
        // unclickable. False paints the incorrect background. Null restores the card's original background
        // and sets the default text colour. Both keep the card clickable.
        when {
            getItem(position).isCorrect == true -> {
                holder.container.background = ContextCompat.getDrawable(context ,R.drawable.background_quiz_correct)
                // Every branch sets isClickable because holders are recycled: a holder once bound
                // to a correct answer would otherwise stay unclickable when it is later reused for
                // another answer.
                holder.container.isClickable =false
                holder.answer.setTextColor(ContextCompat.getColor(context , R.color.text_color_white))

            }
            getItem(position).isCorrect == false -> {
                holder.container.background = ContextCompat.getDrawable(context ,R.drawable.background_quiz_incorrect)
                holder.container.isClickable = true
                holder.answer.setTextColor(ContextCompat.getColor(context , R.color.text_color))
            }
            else -> {
                holder.container.background = holder.defaultBackground
                holder.container.isClickable = true
                holder.answer.setTextColor(ContextCompat.getColor(context , R.color.text_color))
            }
        }

        holder.answer.text = getItem(position).name
    }

    inner class ViewHolder(itemView: View, var viewType: Int) : RecyclerView.ViewHolder(itemView) {

        lateinit var answer: AppTextView
        lateinit var container: CardView

        init {

            answer = itemView.findViewById(R.id.answer)
            container = itemView.findViewById(R.id.container)

            // The card's height follows the width given to the adapter
            val view = container.layoutParams as ConstraintLayout.LayoutParams
            // The cast assumes the card's parent in the item layout is a ConstraintLayout; any
            // other parent makes it throw ClassCastException.
            view.height = width
            // Assigning layoutParams back makes the view request a new layout, so the changed
            // height takes effect.
            container.layoutParams = view

        }

        /**
         * Property initializers and init blocks run in declaration order, so container is already
         * assigned when this reads it. It is captured once, before any bind replaces the
         * background, which is why the null branch can restore it. Moving this line above the init
         * block would throw UninitializedPropertyAccessException.
         */
        val defaultBackground = container.background
    }
}
