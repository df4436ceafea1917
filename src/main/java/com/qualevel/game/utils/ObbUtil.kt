/*
 * Extracts the app's main OBB file into a destination folder once, showing progress in a
 * ProgressBar and TextView. It marks completion with a ".done" file under that folder. The shared
 * instance comes from getInstance, and init must run first because it fills the lateinit fields
 * the other methods read. process does nothing when the marker exists or the OBB is missing.
 * Otherwise it unzips on the calling thread, posts UI updates to the main thread, deletes the OBB
 * and only then writes the marker.
 */
package com.qualevel.game.utils

import android.app.Activity
import android.widget.ProgressBar
import android.widget.TextView
import com.qualevel.game.R
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Enumeration
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

class ObbUtil {

    private var mDestPath: String? = null
    private lateinit var obbFileName: String
    private lateinit var obbPath: String
    private lateinit var mActivity: Activity
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mLoadingMsgTv: TextView
    private var mSdkName: String? = null

    fun init(
        destPath: String,
        activity: Activity,
        progressBar: ProgressBar,
        loadingMsgTv: TextView,
        sdkName: String
    ): ObbUtil {
        try {
            mDestPath = destPath
            this.mActivity = activity
            mProgressBar = progressBar
            mLoadingMsgTv = loadingMsgTv
            mSdkName = sdkName
            val appName: String = mActivity.application.packageName
            val pm = mActivity.applicationContext.packageManager
            val packageName = mActivity.applicationContext.packageName
            val pkgInfo = pm.getPackageInfo(packageName, 0)
            val versionCode = pkgInfo.versionCode
            // For versionCode 12 and package a.b this gives "main.12.a.b.obb".
            obbFileName = "main.$versionCode.$appName.obb"
            obbPath = mActivity.applicationContext.obbDir!!.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return this
    }


    fun process() {
        val doneFile = File("$mDestPath/$obbFileName.done")
        val obbFile = File("$obbPath/$obbFileName")
        // The marker check makes a finished extraction a no-op, while a failed one leaves no
        // marker, so the next call retries.
        if (!doneFile.exists() && obbFile.exists()) {
            mActivity.runOnUiThread {
                mLoadingMsgTv.text = mActivity.resources.getString(R.string.decompressing)
            }
            if (!unzip(obbFile, mDestPath!!)) {
                return
            }
            try {
                doneFile.createNewFile()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns true only when every entry was extracted.
     */
    private fun unzip(source: File, targetDir: String): Boolean {
        // Sum of uncompressed entry sizes, used as the denominator for the percentage; it is 0
        // when the archive cannot be read.
        val size = getZipSize(source.absolutePath)
        var zin: ZipInputStream? = null
        var bos: BufferedOutputStream? = null
        try {
            val fin = FileInputStream(source.absolutePath)
            zin = ZipInputStream(BufferedInputStream(fin))
            var ze: ZipEntry?
            var count = -1
            var totalReadBytes: Long = 0
            // Entry paths are built as targetDir + name. With "/data/out/", files land inside that
            // folder and the base is the folder itself. With "/data/out", an entry "a.bin" becomes
            // "/data/outa.bin" and the base is "/data".
            val baseDir = if (targetDir.isEmpty() || targetDir.endsWith("/")) {
                File(targetDir).absoluteFile
            } else {
                File(targetDir).absoluteFile.parentFile
            }
            val basePath = baseDir.canonicalPath
            while (zin.nextEntry.also { ze = it } != null) {
                try {
                    val entryName = ze!!.name
                    val newFile = File(targetDir + entryName)
                    // Entries whose canonical path falls outside basePath are skipped without
                    // extracting.
                    if (!isInsideDir(newFile, basePath)) {
                        continue
                    }
                    if (entryName.endsWith("/")) {
                        newFile.mkdirs()
                        continue
                    }
                    val buffer = ByteArray(1024 * 4)
                    val fmd = File(newFile.parent)
                    if (!fmd.exists()) {
                        fmd.mkdirs()
                    }
                    val fout = FileOutputStream(newFile)
                    bos = BufferedOutputStream(fout, buffer.size)
                    while (zin.read(buffer, 0, buffer.size).also { count = it } != -1) {
                        totalReadBytes += count.toLong()
                        // With size 200000 and 50000 bytes read so far, progress is 25.
                        val progress = (totalReadBytes * 100 / size).toInt()
                        mActivity.runOnUiThread {
                            mProgressBar.progress = progress
                            mLoadingMsgTv.text = mActivity.resources.getString(
                                R.string.decompressing
                            ) + ": " + progress + "%"
                        }
                        bos.write(buffer, 0, count)
                    }
                    bos.flush()
                    bos.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    bos?.close()
                    // Any entry failure stops the whole extraction with false, so the OBB is kept
                    // and no marker is written.
                    return false
                }
            }
            zin.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            zin?.close()
        }
        // The source OBB is deleted only once every entry has been processed.
        source.delete()
        return true
    }

    private fun isInsideDir(file: File, basePath: String): Boolean {
        val filePath = file.canonicalPath
        // Appending the separator keeps a sibling such as "/data/outer" from matching base
        // "/data/out".
        return filePath == basePath || filePath.startsWith(basePath.trimEnd('/') + File.separator)
    }

    private fun getZipSize(sourceZip: String): Long {
        var totalSize: Long = 0
        try {
            val zipFile = ZipFile(sourceZip)
            val e: Enumeration<out ZipEntry> = zipFile.entries()
            while (e.hasMoreElements()) {
                totalSize += e.nextElement().size
            }
            zipFile.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return totalSize
    }

    /**
     * Checks the completion marker, not the OBB itself, and returns false when init never set the
     * destination.
     */
    fun hasObbFile(): Boolean {
        LoggerUtil.logDebug("ObbUtil", "mDestPath: $mDestPath")
        return if (mDestPath != null) {
            val doneFile = File("$mDestPath/$obbFileName.done")
            doneFile.exists()
        } else {
            false
        }
    }

    companion object {

        private var mInstance: ObbUtil? = null


        /**
         * Lazily creates one shared instance under a class lock; it never returns null despite the
         * nullable type.
         */
        fun getInstance(): ObbUtil? {
            if (mInstance == null) {
                synchronized(ObbUtil::class.java) {
                    if (mInstance == null) {
                        mInstance = ObbUtil()
                    }
                }
            }
            return mInstance
        }
    }
}
