/*
 * Exercises the video player on a file the test writes itself under the external Download folder.
 * It checks that the file plays from its path, that delete waits for the confirm dialog's positive
 * button, and that each share button targets its package or any app. With activity checks on, a
 * missing target shows a toast instead.
 */
package com.calvolia.samrajya.armystatus

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.calvolia.samrajya.armystatus.activity.VideoViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class DownloadedVideoTest : AppCase() {
    /**
     * The folder name matches AppSettings.getFolderName().
     */
    private val file = File(Environment.getExternalStorageDirectory(), "Download/ArmyStatus/saved.mp4")

    private fun open(): VideoViewActivity {
        file.parentFile!!.mkdirs()
        // The content does not matter; the file only has to exist for the delete checks.
        file.writeText("video")
        return start(VideoViewActivity::class.java, Intent(app, VideoViewActivity::class.java)
            .putExtra("url", file.path).putExtra("name", file.name))
    }

    @Test
    fun playsTheFileAndDeletesItOnceConfirmed() {
        val player = open()
        // The VideoView must receive the raw path unchanged as its URI string.
        assertEquals(file.path, shadowOf(player.findViewById<android.widget.VideoView>(R.id.VideoView)).videoURIString)
        player.findViewById<View>(R.id.btnDelet).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button must leave the file on disk.
        confirm.getButton(Dialog.BUTTON_NEGATIVE).performClick()
        runFor(100)
        assertTrue(file.exists())
        player.findViewById<View>(R.id.btnDelet).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        runFor(100)
        assertFalse(file.exists())
        assertTrue(player.isFinishing)
    }

    @Test
    fun sharesTheFileToEachApp() {
        val player = open()
        // Each fab is paired with the package its share intent must name.
        for ((id, target) in listOf(R.id.fab1 to "com.whatsapp", R.id.fab2 to "com.facebook.katana", R.id.fab3 to "com.instagram.android")) {
            player.findViewById<View>(id).performClick()
            val share = next(player)!!
            assertEquals(target, share.`package`)
            assertEquals("video/mp4", share.type)
            // The stream extra is the Uri parsed from the plain path, not a file or content
            // scheme.
            assertEquals(Uri.parse(file.path), share.getParcelableExtra(Intent.EXTRA_STREAM))
        }
        player.findViewById<View>(R.id.fab4).performClick()
        val any = next(player)!!
        assertEquals(null, any.`package`)
        assertEquals("video/*", any.type)
    }

    @Test
    fun aMissingAppGivesAToast() {
        val player = open()
        // With activity checks on, starting an intent that no installed activity resolves throws.
        // No target package is installed here, so the screen shows its toast.
        shadowOf(player.application).checkActivities(true)
        player.findViewById<View>(R.id.fab1).performClick()
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast())
        player.findViewById<View>(R.id.fab3).performClick()
        assertEquals("Instagram Not Installed", ShadowToast.getTextOfLatestToast())
    }
}
