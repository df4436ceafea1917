/*
 * Drives the ObbUtil singleton directly, re-initialising it for each test with its own
 * destination, and writes the OBB zip into the app's obbDir. The tests check three things: entries
 * whose paths climb out of the destination are skipped, a missing OBB leaves everything untouched,
 * and a failed extraction is not marked done and succeeds on a later run.
 */
package com.qualevel.game.utils

import android.app.Activity
import android.widget.ProgressBar
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class ObbUtilTest {

    /**
     * ObbUtil is a singleton, so each call re-inits the shared instance with a new destination and
     * fresh widgets.
     */
    private fun obbUtil(destPath: String): ObbUtil {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        return ObbUtil.getInstance()!!.init(destPath, activity, ProgressBar(activity), TextView(activity), "jiuwan")
    }

    private fun writeObb(vararg names: String) {
        val obbDir = Robolectric.buildActivity(Activity::class.java).get().obbDir
        ZipOutputStream(FileOutputStream(File(obbDir, "main.1.com.qualevel.game.obb"))).use { zip ->
            for (name in names) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(name.toByteArray())
            }
        }
    }

    @Test
    fun entryClimbingOutOfTheDestinationIsNotWritten() {
        ShadowEnvironment.addExternalDir("sd")
        val root = Files.createTempDirectory("obb").toFile()
        // With the destination at root/dest/, "../escaped.txt" would resolve to root/escaped.txt.
        writeObb("../escaped.txt", "kept.txt")

        // Ends in "/", as MainActivity's destination does.
        obbUtil("$root/dest/").process()

        assertFalse(File(root, "escaped.txt").exists())
        assertEquals("kept.txt", File(root, "dest/kept.txt").readText())
    }

    @Test
    fun withoutAnObbNothingIsMarkedDone() {
        ShadowEnvironment.addExternalDir("sd")
        val dest = Files.createTempDirectory("dest").toFile()
        val util = obbUtil("$dest/")

        util.process()

        assertFalse(util.hasObbFile())
        // Besides not being marked done, a missing OBB leaves the destination with no files at
        // all.
        assertTrue(dest.list()!!.isEmpty())
    }

    @Test
    fun aFailedExtractionIsNotMarkedDoneAndIsRedone() {
        ShadowEnvironment.addExternalDir("sd")
        val dest = Files.createTempDirectory("dest").toFile()
        writeObb("sub/b.txt")
        // A file named "sub" blocks the folder that sub/b.txt needs, so the first extraction
        // fails.
        File(dest, "sub").writeText("a file where the obb has a folder")
        val util = obbUtil("$dest/")

        util.process()
        assertFalse(util.hasObbFile())

        // Once the blocker is removed, the second run succeeds, which also shows that the failed
        // run left the OBB in place.
        File(dest, "sub").delete()
        util.process()
        assertEquals("sub/b.txt", File(dest, "sub/b.txt").readText())
        assertTrue(util.hasObbFile())
    }
}
