/*
 * Lists a user's course certificates, each row showing a thumbnail image and the course name.
 * Binding runs the base class's initListeners, then loads the thumbnail through the base
 * setImageView and sets the name from the certificate's course.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.CourseCertificate
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class UserCertificatesListAdapter(
    context: Context?,
    list: ArrayList<CourseCertificate>,
    mOnListTypeAdapterListener: OnListTypeAdapterListener<CourseCertificate>?
) :
    RecyclerArrayAdapter<CourseCertificate, UserCertificatesListAdapter.ViewHolder>(
        context,
        list,
        mOnListTypeAdapterListener
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_user_certificate_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)


        // Unlike the trophy adapters, AQuery is tied here to the whole row view rather than to the
        // image view.
        val aq = AQuery(context).recycle(holder.itemView)

        // A missing image or thumb is passed as an empty string, with ic_certificate as the
        // fallback drawable.
        setImageView(
            aq,
            holder.certificateImage,
            getItem(position).image?.thumb ?: "",
            R.drawable.ic_certificate
        )

        // A certificate without a course sets null text on the name view.
        holder.certificateName.text = getItem(position).course?.name

    }

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var certificateImage: ImageView = itemView.findViewById(R.id.certificateImage)
        var certificateName: AppTextView = itemView.findViewById(R.id.certificateName)
    }

}
