/*
 * Shows a list of user documents as swipeable RecyclerView rows and sends taps on each row to
 * listeners. The adapter extends RecyclerSwipeArrayAdapter, which is given the document list and
 * the item-action listener. onCreateViewHolder inflates a row and onBindViewHolder fills it: an
 * extension badge, a display name, a document-type label, and an icon tinted by file extension.
 * Each ViewHolder sends clicks on three of its views through one onClick, which picks the listener
 * by view id. Each bind calls the base initListeners before it fills the row.
 */
package pt.talvenor.bravon.kit.ui.adapter.documents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import pt.talvenor.bravon.core.kit.domain.entity.UserDocument
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.entity.DocumentTypes
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerSwipeArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

/**
 * The action listener goes to the base adapter and is also kept here for taps on the main row
 * area. The options listener may be null; then taps on more-options and on the swipe layout do
 * nothing.
 */
class UserDocumentsListAdapter(context: Context?,
                               list: ArrayList<UserDocument>,
                               private val mOnActionListAdapterListener: OnListTypeAdapterListener<UserDocument>,
                               private val mOnClickOptionsListener: OnClickOptionsListener?
) :
    RecyclerSwipeArrayAdapter<UserDocument,
            UserDocumentsListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    /**
     * Every position returns the same swipe layout id, so all rows swipe the same way whatever
     * their position.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipeLayoutToDelete
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the returned row view itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_user_documents_list_item, parent, false)
        return ViewHolder(itemView)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Hands this holder and position to the base adapter's initListeners before the row
        // content is filled.
        super.initListeners(holder, position)
        // A null document type is passed to findType as "none". The text resource of the returned
        // type becomes the label.
        val docType = DocumentTypes.CREATOR.findType(getItem(position).type ?: "none")
        var type = getItem(position).file?.ext
        // Every dot is stripped from the extension, so ".pdf" becomes "pdf" and "tar.gz" becomes
        // "targz". A null or empty extension becomes "FILE", which later lowercases to "file" and
        // falls to the else branch of the icon tint.
        type = if (!type.isNullOrEmpty()) type.replace(".", "") else "FILE"
        // The badge is upper-cased in the device's default locale, so ".pdf" shows as "PDF".
        holder.fileExtensionText.text = type.toUpperCase(Locale.getDefault())
        // The original name wins when it is non-empty. Otherwise the stored name is shown, which
        // may itself be null.
        holder.fileNameText.text = if (!getItem(position).file?.originalName.isNullOrEmpty()) getItem(position).file?.originalName else getItem(position).file?.name
        holder.fileTypeText.text = getString(docType.text)

        // A NONE type gets the hint colour so it looks inactive. Every other type gets the primary
        // colour. Both branches set a colour, so a recycled row never keeps a stale background.
        if (docType == DocumentTypes.NONE)
            holder.fileTypeText.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.text_hint_light, null))
        else
            holder.fileTypeText.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.colorPrimary, null))

        // The primary tint is set first, but every branch of the when below, including else,
        // replaces it, so this tint is always overwritten.
        holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.colorPrimary, null), android.graphics.PorterDuff.Mode.SRC_IN)

        // Matching uses the lowercased extension, so "JPG" and "jpg" get the same tint. Any
        // extension not listed here, and the "FILE" fallback, gets file_other.
        when (type.toLowerCase(Locale.getDefault())) {
            "jpg" -> {
                // Image extensions from jpg through svg all share the file_img tint.
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_img, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "png" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_img, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "jpeg" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_img, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "gif" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_img, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "bmp" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_img, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "svg" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_img, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }

            "mp4" -> {
                // Video extensions from mp4 through avi share the file_mov tint.
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_mov, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "mpg" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_mov, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "mpeg" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_mov, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "mov" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_mov, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "avi" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_mov, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }

            "doc" -> {
                // Text-document extensions from doc through wpd share the file_doc tint.
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_doc, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "docx" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_doc, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "odt" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_doc, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "rtf" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_doc, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "tex" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_doc, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "wpd" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_doc, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }

            "pdf" -> {
                // pdf is the only extension with the file_pdf tint.
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_pdf, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }

            "xlm" -> {
                // Spreadsheet-style extensions from xlm through csv share the file_xls tint.
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_xls, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "xls" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_xls, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "xlsx" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_xls, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "ods" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_xls, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "csv" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_xls, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }

            "pps" -> {
                // Presentation extensions from pps through odp share the file_ppt tint.
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_ppt, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "key" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_ppt, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "ppt" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_ppt, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "pptx" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_ppt, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
            "odp" -> {
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_ppt, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }

            "txt" -> {
                // txt is the only extension with the file_txt tint.
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_txt, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }

            else -> {
                // Catches every extension not listed above, including the "file" fallback for
                // documents with no extension.
                holder.fileDocumentImage.setColorFilter(ResourcesCompat.getColor(resources, R.color.file_other, null), android.graphics.PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * Callbacks for the more-options and swipe-layout taps. Each one gets the document, its
     * current adapter position and the tapped view.
     */
    interface OnClickOptionsListener {
        fun onClickMoreOptions(document: UserDocument, position: Int, view: View?)
        fun onClickRemoveDocument(document: UserDocument, position: Int, view: View?)
    }

    /**
     * An inner class, so it can reach the adapter's getItem and both listeners without holding its
     * own references.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * The views are looked up once when the holder is created and reused on every bind.
         */
        var fileDocumentImage: ImageView = itemView.findViewById(R.id.fileDocumentImage)
        var fileExtensionText: AppTextView = itemView.findViewById(R.id.fileExtensionText)
        var fileNameText: AppTextView = itemView.findViewById(R.id.fileNameText)
        var fileTypeText: AppTextView = itemView.findViewById(R.id.fileTypeText)

        /**
         * All three click targets share this holder as their listener, so onClick must tell them
         * apart by view id.
         */
        init {
            itemView.findViewById<View>(R.id.fileDocumentLayout).setOnClickListener(this)
            itemView.findViewById<View>(R.id.swipeLayout).setOnClickListener(this)
            itemView.findViewById<View>(R.id.moreOptions).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // A holder that has been removed, or is waiting for layout, has NO_POSITION. Returning
            // here stops getItem from being called with an invalid index.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when (v?.id) {
                R.id.fileDocumentLayout -> {
                    // A tap on the main row area goes to the base action listener with the row's
                    // current position and document.
                    mOnActionListAdapterListener.onItemClick(v, adapterPosition, getItem(adapterPosition))
                }
                // A tap on more-options reaches the options listener only when one was supplied. A
                // null listener makes it a no-op.
                R.id.moreOptions -> {
                    if (mOnClickOptionsListener != null) {
                        mOnClickOptionsListener.onClickMoreOptions(getItem(adapterPosition), adapterPosition, v)
                    }
                }
                // A tap on the swipe layout asks the options listener to remove this document.
                // Removing it from the list is up to the listener.
                R.id.swipeLayout -> {
                    if (mOnClickOptionsListener != null)
                        mOnClickOptionsListener.onClickRemoveDocument(getItem(adapterPosition), adapterPosition, v)
                }
            }

        }
    }
}
