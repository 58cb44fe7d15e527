/*
 * Checks the video detail screen against the Army videos the API serves. The tests cover the name
 * and counts shown, playback, and the view and download counts the screen sends back to the
 * server. They also cover DownloadManager requests, sharing a finished download, the storage
 * permission flow, the menu and the report popup. Each test looks its video up by id in the API's
 * list and opens DetailActivity with the same extras the list screen sends. The screen's values
 * can then be compared with the server's, both before and after an action.
 */
package com.calvolia.samrajya.armystatus

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.calvolia.samrajya.armystatus.activity.DetailActivity
import com.calvolia.samrajya.armystatus.activity.PrivacyPolicyActivity
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class VideoDetailTest : AppCase() {
    /**
     * Fetches the whole Army list and keeps the entry whose video_id matches. first throws when no
     * entry matches, so an id the server lacks fails the test here.
     */
    private fun video(id: String): JSONObject {
        val all = api("api/videos", "category_name=Army&secure_token_key=$token").getJSONArray("data")
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("video_id") == id }
    }

    /**
     * Sends the extras the list screen sends. VideoLink carries video_name, which the player must
     * use as its URI. view and download carry the counts as strings, exactly as the server gives
     * them.
     */
    private fun open(id: String): DetailActivity {
        val video = video(id)
        return start(DetailActivity::class.java, Intent(app, DetailActivity::class.java)
            .putExtra("VideoLink", video.getString("video_name")).putExtra("VideoName", video.getString("video_disp_name"))
            .putExtra("view", video.getString("user_view")).putExtra("download", video.getString("user_download"))
            .putExtra("videoId", id))
    }

    /**
     * This is a getter, so every use reads the shadow of the current DownloadManager service and
     * the requests it has recorded so far.
     */
    private val downloads get() = shadowOf(app.getSystemService(DownloadManager::class.java))

    @Test
    fun showsAndPlaysTheVideoAndCountsTheView() {
        val before = video("3")
        val detail = open("3")
        assertEquals(before.getString("video_disp_name"), detail.findViewById<TextView>(R.id.txtName).text.toString())
        assertEquals(before.getString("user_view"), detail.findViewById<TextView>(R.id.txtView).text.toString())
        assertEquals(before.getString("user_download"), detail.findViewById<TextView>(R.id.txtDownloads).text.toString())
        val player = shadowOf(detail.findViewById<android.widget.VideoView>(R.id.VideoView))
        assertEquals(before.getString("video_name"), player.videoURIString)
        // Waits for the server's user_view to rise by exactly one, so the screen must report the
        // view by itself once it opens.
        runUntil { video("3").getInt("user_view") == before.getInt("user_view") + 1 }
    }

    @Test
    fun downloadsTheVideoCountsItAndEveryThirdTapIsAnAdTurn() {
        val before = video("4").getInt("user_download")
        val detail = open("4")
        runFor(1000)
        val button = detail.findViewById<View>(R.id.imgDownload)
        // touch presses on the word Download itself. The control must therefore be visible and
        // have a size on screen, not merely have a click listener.
        touch(detail, "Download")
        assertEquals("Download Started.", ShadowToast.getTextOfLatestToast())
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(video("4").getString("video_name"), request.uri.toString())
        // The destination is Downloads/ArmyStatus, under the name the screen keeps in
        // downloadedFileName.
        assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "ArmyStatus/" + detail.downloadedFileName), File(request.destination.path!!))
        runUntil { video("4").getInt("user_download") == before + 1 }
        // There are three taps in all. After the second, getDownloadCount() reads 3 and after the
        // third it reads 1, yet every tap still queues a request, three in total.
        button.performClick()
        assertEquals(3, AppSettings.getDownloadCount())
        button.performClick()
        assertEquals(1, AppSettings.getDownloadCount())
        assertEquals(3, downloads.requestCount)
    }

    @Test
    fun aFinishedDownloadIsSharedToWhatsApp() {
        val detail = open("5")
        detail.findViewById<View>(R.id.imgDownload).performClick()
        // Puts a file where the finished download would land, so the completion broadcast finds it
        // and the screen goes on to share it.
        val file = File(Environment.getExternalStorageDirectory(), "Download/ArmyStatus/" + detail.downloadedFileName)
        file.parentFile!!.mkdirs()
        file.writeText("video")
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        runFor(200)
        val share = next(detail)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.whatsapp", share.`package`)
        assertEquals("video/mp4", share.type)
        // The video must be shared as a content URI from the app's FileProvider authority, not as
        // a file path.
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString()
            .startsWith("content://com.calvolia.samrajya.armystatus.fileprovider/"))
    }

    @Test
    fun aDownloadFinishedElsewhereOnlyToasts() {
        val detail = open("5")
        // No download was started from this screen, so the same broadcast must only show a toast
        // and start nothing.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        runFor(200)
        assertEquals("Download Completed.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, next(detail))
    }

    @Test
    fun withoutStoragePermissionTheDownloadWaitsForTheAnswer() {
        // Storage is denied first, so the tap must ask for the permission and queue no download
        // until it is answered.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val detail = open("6")
        detail.findViewById<View>(R.id.imgDownload).performClick()
        assertEquals(0, downloads.requestCount)
        val asked = shadowOf(detail).lastRequestedPermission!!
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(detail)!!.action)
        // A lasting denial is not asked again
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        assertEquals(null, next(detail))
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // An IntArray of zeros means every permission is PERMISSION_GRANTED. With the permission
        // now granted, this answer alone must start the waiting download.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        assertEquals(1, downloads.requestCount)
    }

    @Test
    fun theMenuOpensThePrivacyPolicyAndTheRating() {
        val detail = open("3")
        detail.findViewById<View>(R.id.btnMenu).performClick()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layoutMenu).visibility)
        detail.findViewById<View>(R.id.btnPrivacy).performClick()
        assertEquals(PrivacyPolicyActivity::class.java.name, next(detail)!!.component!!.className)
        detail.findViewById<View>(R.id.btnRateus).performClick()
        assertEquals("market://details?id=com.calvolia.samrajya.armystatus", next(detail)!!.data.toString())
        // A tap on the upper layout, outside the menu, must close the menu.
        detail.findViewById<View>(R.id.layoutUpper).performClick()
        assertEquals(View.GONE, detail.findViewById<View>(R.id.layoutMenu).visibility)
    }

    @Test
    fun aReportNeedsADescriptionThenReachesTheServer() {
        val detail = open("7")
        detail.findViewById<View>(R.id.btnReport).performClick()
        // The screen keeps its report popup in reportPopup, and the form lives in that popup's
        // contentView.
        val popup = detail.reportPopup!!
        val view = popup.contentView
        view.findViewById<View>(R.id.btnSubmit).performClick()
        // Submitting with no reason chosen and no description shows the enter_desc text and must
        // leave the popup open.
        assertEquals(app.getString(R.string.enter_desc), ShadowToast.getTextOfLatestToast())
        assertTrue(popup.isShowing)
        view.findViewById<RadioButton>(R.id.rButton1).performClick()
        view.findViewById<EditText>(R.id.txtDesc).setText("Not my video")
        view.findViewById<View>(R.id.btnSubmit).performClick()
        runUntil { !popup.isShowing }
        // The server prints each report it receives behind a "report:" prefix, and
        // ApiStandIn.output collects those lines. The last such line belongs to this submit.
        val report = ApiStandIn.output.last { it.startsWith("report:") }
        assertEquals("""report: {"video_id": "7", "video_report": "Copyright", "report_description": "Not my video", "video_report_cat": "Army"}""", report)
        assertFalse(popup.isShowing)
    }
}
