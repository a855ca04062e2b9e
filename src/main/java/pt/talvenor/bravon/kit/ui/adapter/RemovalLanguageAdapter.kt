/*
 * Lists languages, each with a name, a flag image and a remove button, and reports remove clicks
 * to an optional listener. onBindViewHolder writes the name and loads the flag thumbnail through
 * AQuery, falling back to a bundled placeholder drawable. The ViewHolder wires the remove button
 * and turns a click into one call carrying the row view, the row's current position and its
 * Language.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class RemovalLanguageAdapter(context: Context?, list: ArrayList<Language>, val mOnRemoveListItemListener: OnRemoveListItemListener?) : RecyclerArrayAdapter<Language, RemovalLanguageAdapter.ViewHolder>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_removal_language_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        super.initListeners(holder, position)

        holder.langName.text = getItem(position).name

        val query = AQuery(context)
        // A null flag makes thumb null, so both a missing flag and an empty thumb URL take the
        // else branch. AQuery loads the URL with memory and file caching and shows ic_no_language
        // if the load fails.
        if (getItem(position).flag?.thumb.isNullOrEmpty() == false) {
            query.id(holder.flag).image(getItem(position).flag?.thumb , true, true, 0, R.drawable.ic_no_language, null, -2)
        } else {
            // The placeholder is set explicitly so that a recycled holder does not keep showing
            // the previous language's flag.
            holder.flag.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.ic_no_language,null))
        }

    }

    interface OnRemoveListItemListener {
        fun onRemoveItem(view: View, position: Int, item: Language)
    }

    inner class ViewHolder : RecyclerView.ViewHolder, View.OnClickListener {

        lateinit var langName: AppTextView
        lateinit var flag: CircleImageView

        constructor(itemView: View) : super(itemView) {

            langName = itemView.findViewById(R.id.langName)
            flag = itemView.findViewById(R.id.flag)

            itemView.findViewById<View>(R.id.remove).setOnClickListener(this)
            itemView.tag = 0
        }

        override fun onClick(v: View?) {

            when (v?.id) {
                R.id.remove -> {
                    val position = adapterPosition
                    // adapterPosition is NO_POSITION while the row is being removed or awaiting
                    // layout; returning here keeps getItem from being called with an invalid
                    // index.
                    if (position == RecyclerView.NO_POSITION) return
                    // The adapter does not remove the item itself; that is left to the listener.
                    // When the listener is null, the click does nothing.
                    mOnRemoveListItemListener?.onRemoveItem(itemView, position, getItem(position))
                }
            }

        }
    }

}
