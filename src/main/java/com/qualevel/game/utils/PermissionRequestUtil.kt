/*
 * A single static slot holds the one waiting request. requestPermissions fills it before asking
 * the platform, and a matching answer empties it before running the callback, so the same answer
 * delivered twice reaches the callback once.
 */
package com.qualevel.game.utils

import android.app.Activity
import android.content.pm.PackageManager

/**
 * One permission request that waits for its answer. The Activity hands the answer to
 * solvePermissionRequestResult, which passes true to the callback when every permission was
 * granted.
 */
class PermissionRequestUtil private constructor(
    private val requestCode: Int,
    private val callback: (Boolean) -> Unit
) {

    /**
     * Answers the waiting request when requestCode is its own. An empty result means the request
     * was cancelled, so it counts as denied.
     */
    fun solvePermissionRequestResult(requestCode: Int, grantResults: IntArray?) {
        // An answer for another code leaves the waiting request in place for its own answer.
        if (requestCode != this.requestCode) {
            return
        }
        // Cleared before the callback, so a callback that calls requestPermissions again keeps its
        // new request; clearing afterwards would drop it.
        mInstance = null
        // For example, [GRANTED, GRANTED] gives true, while [GRANTED, DENIED], an empty array or
        // null gives false.
        callback(grantResults != null && grantResults.isNotEmpty()
                && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    companion object {

        /**
         * Holds one request only: calling requestPermissions again before an answer replaces the
         * earlier request, and its callback never runs.
         */
        private var mInstance: PermissionRequestUtil? = null

        /**
         * The request that waits for its answer, or null when none waits.
         */
        fun getInstance(): PermissionRequestUtil? {
            return mInstance
        }

        fun requestPermissions(
            activity: Activity,
            requestCode: Int,
            permissions: Array<String>,
            callback: (Boolean) -> Unit
        ) {
            // Stored before the platform call, so the slot is already set whenever the answer
            // comes back.
            mInstance = PermissionRequestUtil(requestCode, callback)
            activity.requestPermissions(permissions, requestCode)
        }
    }
}
