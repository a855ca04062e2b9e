/*
 * Shows Language entries in a RecyclerView, one row each, with the name and a round flag image.
 * Binding first passes the holder to the base adapter's initListeners, then fills the text and
 * sets either a local placeholder or a flag that AQuery downloads.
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
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class LanguageListAdapter(
    context: Context?,
    list: ArrayList<Language>,
    mOnActionListAdapterListener: OnListTypeAdapterListener<Language>?
) :
    RecyclerArrayAdapter<Language, LanguageListAdapter.ViewHolder>(
        context,
        list,
        mOnActionListAdapterListener
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_user_detail_softskills_languages_item,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Gives the holder and position to the base adapter's initListeners before the row's
        // content is filled in.
        super.initListeners(holder, position)

        holder.langName.text = getItem(position).name

        // In the load call below, the two trues turn on memory and file caching, 0 asks for no
        // downscaling to a target width, and ic_no_language is shown if the download fails.
        val aq = AQuery(context)
        // A null flag, a null thumb and an empty thumb all take the placeholder branch. The
        // placeholder is set explicitly so a recycled row never keeps the previous row's flag.
        if (getItem(position).flag?.thumb.isNullOrEmpty())
            holder.flag.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_no_language,
                    null
                )
            )
        else
            aq.id(holder.flag).image(
                getItem(position).flag?.thumb, true, true, 0,
                R.drawable.ic_no_language, null, AQuery.FADE_IN
            )

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var langName: AppTextView = itemView.findViewById(R.id.langName)
        var flag: CircleImageView = itemView.findViewById(R.id.flagImg)


    }
}
