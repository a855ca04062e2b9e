/*
 * Shows a list of OrganizationIdentifier items in a RecyclerView, one inflated row per item with
 * its identifier code and name. The constructor passes the context, backing list and optional
 * listener unchanged to RecyclerArrayAdapter, which supplies getItem and initListeners.
 * onCreateViewHolder inflates a row and onBindViewHolder fills it for the given position.
 */
package pt.talvenor.bravon.kit.ui.adapter.organizations

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationIdentifier
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class OrganizationsListAdapter(
    context: Context?,
    list: ArrayList<OrganizationIdentifier>,
    mOnActionListAdapterListener: OnListTypeAdapterListener<OrganizationIdentifier>?
) : RecyclerArrayAdapter<OrganizationIdentifier, OrganizationsListAdapter.ViewHolder>(
    context,
    list,
    mOnActionListAdapterListener
) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // Inflating with attachToRoot false lets RecyclerView, not the inflater, add the row to
        // the parent, while the parent's layout params still apply to it.
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_organization_selector_list_item, parent, false
        )
        return ViewHolder(v)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // Runs on every bind, not once per holder, because a recycled holder is rebound at a new
        // position.
        super.initListeners(holder, position)
        holder.organizationId.setText(getItem(position).identifierCode)
        holder.organizationName.setText(getItem(position).name)
    }


    inner class ViewHolder internal constructor(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Row views are looked up once per holder, so each later bind reuses them without repeated
         * findViewById calls.
         */
        var organizationId: AppTextView = itemView.findViewById(R.id.organizationId)
        var organizationName: AppTextView = itemView.findViewById(R.id.organizationName)
    }
}
