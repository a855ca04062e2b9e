/*
 * Downloads a PDF from the URL given in the fragment's arguments and shows it in a PDFView,
 * telling a host listener when the last page is reached or the document is tapped. newInstance
 * stores the URL. onViewCreated reads it and opens the stream on a background thread. It then
 * builds and loads the viewer on the UI thread, with this fragment registered for every viewer
 * callback. Those callbacks fit the page to the width, hide the progress bar, raise the listener
 * events or show an error snackbar.
 */
package pt.talvenor.bravon.kit.ui.components

import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.listener.OnRenderListener
import com.github.barteksc.pdfviewer.listener.OnTapListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import pt.talvenor.bravon.kit.R
import java.net.URL

class WebViewFragment : Fragment(), OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener,
    OnRenderListener, OnTapListener {

    companion object {
        val TAG: String = WebViewFragment::class.java.name
        val PDF_URL: String = "WebViewFragment.URL"

        /**
         * Putting the URL in the arguments Bundle rather than a field means the framework restores
         * it if the fragment is recreated.
         */
        fun newInstance(url: String): WebViewFragment {
            val bundle = Bundle()
            val fragment = WebViewFragment()
            bundle.putString(PDF_URL, url)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * webViewReachEnd fires each time the last page becomes current, so it can fire more than
     * once; onClick fires on every tap.
     */
    interface WebViewFragmentProtocol {
        fun webViewReachEnd()
        fun onClick()
    }

    lateinit var pdfView: PDFView
    lateinit var progressLoadPDF: ProgressBar
    var url: String? = null

    /**
     * Set by the host; while it is null, end-of-document and tap events are dropped.
     */
    var listener: WebViewFragmentProtocol? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Network access on the main thread is allowed
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pdf_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pdfView = view.findViewById(R.id.pdfView)
        progressLoadPDF = view.findViewById(R.id.progressLoadPDF)
        // If the argument is missing, url is null, and URL(url) throws inside the try, so the
        // catch shows the error snackbar instead.
        url = arguments?.getString(PDF_URL)
        // The worker thread opens the stream and posts back to the UI thread, where it is
        // loaded; if the fragment is no longer attached, activity is null and nothing loads.
        Thread(Runnable {
            try {
                val stream = URL(url).openStream()
                activity?.runOnUiThread(Runnable {
                    // The viewer reads the stream itself. It opens on page 0, uses 10 as the
                    // spacing between pages, and sends page, load, error, render and tap events
                    // back to this fragment.
                    pdfView.fromStream(stream)
                        .defaultPage(0)
                        .onPageChange(this)
                        .enableAnnotationRendering(true)
                        .onLoad(this)
                        .scrollHandle(DefaultScrollHandle(context))
                        .spacing(10)
                        .onPageError(this)
                        .onRender(this)
                        .onTap(this)
                        .load()
                })
            } catch (e: Exception) {
                activity?.runOnUiThread(Runnable {
                    PopupSnackBar.snackBarError(this.view, getString(R.string.ERROR_LOAD_PDF))
                })
            }
        }).start()
    }

    override fun onInitiallyRendered(nbPages: Int, pageWidth: Float, pageHeight: Float) {
        // Runs after the first render, once the page size is known.
        pdfView.fitToWidth()
    }

    override fun onPageChanged(page: Int, pageCount: Int) {
        // Pages are zero-based, so with pageCount 5 the event fires when page 4 becomes current.
        if (page == (pageCount - 1) && pageCount > 0) {
            listener?.webViewReachEnd()
        }
    }

    override fun loadComplete(nbPages: Int) {
        // Only a successful load hides the spinner.
        progressLoadPDF.visibility = View.GONE
    }

    override fun onTap(e: MotionEvent?): Boolean {
        listener?.onClick()
        // Returning false reports the tap as not handled by this listener.
        return false
    }

    override fun onPageError(page: Int, t: Throwable?) {
        // A failure to render a single page shows the same message as a failure to download the
        // whole document.
        PopupSnackBar.snackBarError(this.view, getString(R.string.ERROR_LOAD_PDF))
    }
}
