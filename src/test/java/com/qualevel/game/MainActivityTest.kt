/*
 * Runs MainActivity under Robolectric. The first test writes a two-entry OBB zip, launches the
 * Activity and waits for the background unpack. It then checks the files, the progress widgets and
 * the order in which lifecycle calls reach the stubbed SDK's log. The second test checks that
 * permission answers reach only a waiting request with the same code.
 */
package com.qualevel.game

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import com.qualevel.game.sdk.SdkFactory
import com.qualevel.game.utils.ObbUtil
import com.qualevel.game.utils.PermissionRequestUtil
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun addSharedStorage() {
        // Registers an external storage directory in the shadow environment before each test, as
        // ObbUtilTest does before each process() call.
        ShadowEnvironment.addExternalDir("sd")
    }

    @Test
    fun launchUnpacksTheObbAndForwardsCallbacksToTheSdk() {
        // Named as Android's main expansion file (main.<version>.<package>.obb) and placed in the
        // app's obbDir.
        val obb = File(RuntimeEnvironment.getApplication().obbDir, "main.1.com.qualevel.game.obb")
        ZipOutputStream(FileOutputStream(obb)).use { zip ->
            for (name in listOf("a.txt", "sub/b.txt")) {
                zip.putNextEntry(ZipEntry(name))
                // Each entry holds its own name, so the readText check below can tell which entry
                // landed in which file.
                zip.write(name.toByteArray())
            }
        }

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Waits at most 10 seconds, since the unpack runs on its own thread and hasObbFile() turns
        // true only once it has finished.
        val deadline = System.currentTimeMillis() + 10_000
        while (!ObbUtil.getInstance()!!.hasObbFile() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        // Runs whatever is queued on the main looper, so widget updates made from there are
        // applied before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("sub/b.txt", File(activity.filesDir, "sub/b.txt").readText())
        assertTrue(File(activity.filesDir, "a.txt").exists())
        // A successful unpack removes the OBB.
        assertFalse(obb.exists())
        assertTrue(ObbUtil.getInstance()!!.hasObbFile())
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.progress_bar)!!.progress)
        assertEquals(
            activity.getString(R.string.decompressing) + ": 100%",
            activity.findViewById<TextView>(R.id.loading_msg_tv)!!.text.toString()
        )

        // Drops the log lines written during setup, so only the calls that follow are compared.
        ShadowLog.clear()
        // The expected list below shows that restart() brings the Activity through onRestart and
        // onStart only, with no onResume.
        controller.pause().stop().restart()
        val request = Intent(Intent.ACTION_PICK)
        activity.startActivityForResult(request, 7)
        // Delivers a result for request code 7, which reaches the SDK as onActivityResult.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
        controller.destroy()
        assertEquals(
            listOf("onPause", "onStop", "onRestart", "onStart", "onActivityResult", "onDestroy"),
            ShadowLog.getLogsForTag("ClusterSdk").map { it.msg }
        )
        // A freshly made lifecycle also reports code 7 as consumed, so the result does not depend
        // on any one instance's state.
        assertTrue(SdkFactory().createLifeCycle(activity).activityResult(7, Activity.RESULT_OK, null))
    }

    @Test
    fun permissionAnswersReachTheWaitingRequestOnly() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val answers = mutableListOf<Boolean>()
        // Answers the permission screen Robolectric opened, packing names and results into the
        // extras the platform uses for permission requests.
        fun answer(vararg results: Int) = shadowOf(activity).receiveResult(
            shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)
        )
        val granted = PackageManager.PERMISSION_GRANTED

        // Trace: the first answer grants both permissions and records true, which clears the slot.
        // A repeated code 5 then adds nothing, and the new request ignores code 6. The final
        // answer, with one permission denied, records false.
        PermissionRequestUtil.requestPermissions(activity, 5, permissions) { answers += it }
        answer(granted, granted)
        assertNull(PermissionRequestUtil.getInstance())
        activity.onRequestPermissionsResult(5, permissions, intArrayOf(granted, granted))
        PermissionRequestUtil.requestPermissions(activity, 5, permissions) { answers += it }
        activity.onRequestPermissionsResult(6, permissions, intArrayOf(granted, granted))
        answer(granted, PackageManager.PERMISSION_DENIED)
        assertEquals(listOf(true, false), answers)
    }
}
