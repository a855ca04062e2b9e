/*
 * Binds Journey entities into list rows, each showing an image, a title, a summary or description,
 * a step count and a progress bar whose rounded value picks the button text. Binding first hands
 * the row to initListeners so that clicks and end-of-list events reach the listener given at
 * construction. It then fills the ViewHolder's cached views.
 */
package pt.talvenor.bravon.kit.ui.adapter.journey

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.androidquery.AQuery
import kotlin.math.roundToInt
import pt.talvenor.bravon.core.kit.domain.entity.Journey
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class JourneyListAdapter(
  context: Context?,
  list: ArrayList<Journey>,
  mOnActionListAdapterListener: OnListTypeAdapterListener<Journey>
) : RecyclerArrayAdapter<Journey, JourneyListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_journey_list_item, parent, false)
    return ViewHolder(v, viewType)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    super.initListeners(holder, position)

    val aQuery = AQuery(getContext()).recycle(holder.itemView)

    setImageView(aQuery, holder.journeyImage, getItem(position).image?.url, R.drawable.ic_no_journey)

    holder.journeyTitle.text = getItem(position).title
    // Only a null summary falls back to the description; an empty summary is shown as it is.
    holder.journeyDescription.text = getItem(position).summary ?: getItem(position).description

    // Progress is rounded first, so 99.4 gives 99 and the continue text, while 99.6 gives 100 and
    // the view text; a null progress counts as 0.
    val progress = getItem(position).progress?.roundToInt() ?: 0
    if (progress == 0) {
      holder.startJourneyButton.text = getContext().getString(R.string.start_your_journey)
      // The drawables are cleared because a recycled row may still carry the check icon from a
      // completed journey.
      holder.startJourneyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    } else if (progress in 1..99) {
      holder.startJourneyButton.text = getContext().getString(R.string.continue_your_journey)
      holder.startJourneyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    } else {
      // Reached at 100 and above, and also for negative values.
      holder.startJourneyButton.text = getContext().getString(R.string.view_your_journey)
      holder.startJourneyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_box_selected, 0, 0, 0)
    }

    holder.journeyStepsInfo.text = getContext().getString(R.string.steps_number, getItem(position).steps?.size)
    // Caps the bar at 100, so a progress of 150 fills it.
    holder.journeyProgress.setProgress(if (progress > 100) 100 else progress)

    // Below the cap the raw double is formatted with no decimals, e.g. 42.6 shows as 43%;
    // String.format uses the default locale.
    holder.journeyProgressValue.text = if (progress > 100) "100%" else String.format("%.0f%%", getItem(position).progress ?: 0.0)
  }

  inner class ViewHolder(itemView: View, var viewType: Int) : RecyclerView.ViewHolder(itemView) {
    /**
     * Views are looked up once per holder; if the layout holds a view of another type, the cast
     * throws ClassCastException.
     */
    var journeyImage: ImageView = itemView.findViewById<View>(R.id.journeyImage) as ImageView
    var journeyTitle: AppTextView = itemView.findViewById<View>(R.id.journeyTitle) as AppTextView
    var journeyDescription: AppTextView = itemView.findViewById<View>(R.id.journeyDescription) as AppTextView
    var startJourneyButton: AppTextView = itemView.findViewById<View>(R.id.startJourneyButton) as AppTextView
    var journeyStepsInfo: AppTextView = itemView.findViewById<View>(R.id.journeyStepsInfo) as AppTextView
    var journeyProgress: ProgressBar = itemView.findViewById<View>(R.id.journeyProgress) as ProgressBar
    var journeyProgressValue: AppTextView = itemView.findViewById<View>(R.id.journeyProgressValue) as AppTextView

  }
}
