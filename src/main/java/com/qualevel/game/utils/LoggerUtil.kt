/*
 * Static wrappers that hand a tag and message straight to Android's verbose and debug log.
 */
package com.qualevel.game.utils

import android.util.Log

class LoggerUtil {

    companion object {

        fun logVerbose(tag: String, msg: String) {
            Log.v(tag, msg)
        }

        fun logDebug(tag: String, msg: String) {
            Log.d(tag, msg)
        }
    }
}
