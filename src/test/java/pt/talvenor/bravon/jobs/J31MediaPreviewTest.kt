/*
 * Opens each media preview activity through its own intent builder and checks the action bar title
 * plus what the preview loaded. That is a drawable for an image, a player for a video, and the
 * WebView's last URL for a PDF or page, read through Robolectric's WebView shadow. The web test
 * drives the page's WebViewClient directly to follow a link, then checks the browser intent from
 * the menu. The lesson test opens a module's lesson list and plays its video row.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.jsibbold.zoomage.ZoomageView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_list.LessonListActivity
import pt.talvenor.bravon.kit.ui.views.mediaPreview.FilesPreviewActivity
import pt.talvenor.bravon.kit.ui.views.mediaPreview.ImagePreviewActivity
import pt.talvenor.bravon.kit.ui.views.mediaPreview.VideoPreviewActivity
import pt.talvenor.bravon.kit.ui.views.mediaPreview.WebPreviewActivity

/** J31: the media previews (an image, a video, a PDF file, a web page) and a lesson's PDF and video. */
@RunWith(RobolectricTestRunner::class)
class J31MediaPreviewTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test starts HostedKit from this seed itself.
     */
    private val seed = "src/test/resources/seeds/j31.json"

    @Test
    fun showsImageVideoPdfAndWebPage() {
        HostedKit.start(seed)
        val png = File(app.cacheDir, "photo.png")
        // Writes a 40 by 30 PNG to the cache dir so the image preview loads a real local file; its
        // path is passed for both path arguments.
        png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        val image = HostedKit.open(ImagePreviewActivity.create(app, "Gallery", png.absolutePath, png.absolutePath))
        assertEquals("Gallery", title(image))
        assertTrue(HostedKit.await { image.findViewById<ZoomageView>(R.id.zoomageView).drawable != null })

        val video = HostedKit.open(VideoPreviewActivity.create(app, "Clip", "http://127.0.0.1/clip.mp4", "", ""))
        assertEquals("Clip", title(video))
        // The player is checked without waiting, so it must be set by the time the activity has
        // started.
        assertNotNull(video.findViewById<PlayerView>(R.id.videoView).player)

        val pdf = HostedKit.open(FilesPreviewActivity.create(app, "report.pdf", "http://127.0.0.1/report.pdf", ".pdf"))
        assertEquals("report.pdf", title(pdf))
        // The PDF is shown through the Google Docs viewer: the file URL is appended to the gview
        // address after embedded=true.
        assertEquals("http://docs.google.com/gview?embedded=true&url=http://127.0.0.1/report.pdf", loaded(pdf))

        val web = HostedKit.open(WebPreviewActivity.initIntent(app, "http://127.0.0.1/news", "News"))
        assertEquals("News", title(web))
        assertEquals("http://127.0.0.1/news", loaded(web))
    }

    @Test
    fun webPageOpensTheLinkFollowedInTheBrowser() {
        HostedKit.start(seed)
        // With a null title, the page's URL is used as the title, as the next line checks.
        val web = HostedKit.open(WebPreviewActivity.initIntent(app, "http://127.0.0.1/news", null))
        assertEquals("http://127.0.0.1/news", title(web))
        val view = web.findViewById<WebView>(R.id.webPreview)
        val client: WebViewClient = shadowOf(view).webViewClient
        // Calling the client directly stands in for a tap on a link, and the title then follows to
        // the new URL.
        client.shouldOverrideUrlLoading(view, "http://127.0.0.1/news/2")
        assertEquals("http://127.0.0.1/news/2", title(web))

        shadowOf(web).clickMenuItem(R.id.actionWebSettings)
        // The web settings item starts an ACTION_VIEW intent for the current page, read here
        // through nextStartedActivity.
        val browser = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://127.0.0.1/news/2", browser.dataString)
    }

    @Test
    fun lessonShowsItsPdfAndVideo() {
        HostedKit.start(seed)
        HostedKit.logIn()
        val course = Course("c1").apply { name = "Selling basics" }
        // The module is built in memory with only its id, name and type "lessons" set.
        val module = LessonModule().apply { _id = "m1"; name = "Opening a sale"; type = "lessons" }
        val lessons = HostedKit.open(LessonListActivity.initIntent(app, course, module, null))
        // Waits for a list holding both lessons; the PDF progress bar is already hidden by then.
        assertTrue(HostedKit.await { views(lessons.window.decorView).any { it is ListView && it.adapter?.count == 2 } })
        assertEquals(View.GONE, lessons.findViewById<View>(R.id.progressLoadPDF).visibility)

        rowOf(lessons, "Welcome video").performClick()
        // The player appears only after the video row is clicked, so this check waits.
        assertTrue(HostedKit.await { lessons.findViewById<PlayerView>(R.id.videoView)?.player != null })
    }

    /**
     * Needs an AppCompatActivity with an action bar, or the cast or the !! fails.
     */
    private fun title(activity: Activity): String = (activity as AppCompatActivity).supportActionBar!!.title.toString()

    private fun rowOf(activity: Activity, text: String): View {
        // The first shown text view with [text] is climbed to its RecyclerView item.
        var view = views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    /**
     * Returns the last URL the shadowed WebView was asked to load.
     */
    private fun loaded(activity: Activity): String = shadowOf(activity.findViewById<WebView>(R.id.webPreview)).lastLoadedUrl
}
