/*
 * MainActivity calls each member from its matching callback, after the platform's own handling.
 * There are two exceptions: attachBaseContext, whose result is what gets attached, and
 * activityResult, which runs first and decides whether the platform sees the result at all.
 */
package com.qualevel.game.sdk

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

/**
 * The host Activity's callbacks, one member each, as an SDK wants them forwarded.
 */
interface SdkLifeCycle {

    fun create()

    fun newIntent(intent: Intent)

    fun start()

    fun saveInstanceState(bundle: Bundle)

    fun pause()

    fun stop()

    fun resume()

    fun backPressed()

    fun destroy()

    /**
     * True when the result is consumed, so the Activity's own handling is skipped.
     */
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    /**
     * grantResults may be null here, though MainActivity always passes the platform's non-null
     * array.
     */
    fun requestPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray?)

    fun windowFocusChanged(hasFocus: Boolean)

    fun restart()

    fun configurationChanged(configuration: Configuration)

    /**
     * Returns the context that the Activity attaches in place of newBase.
     */
    fun attachBaseContext(newBase: Context): Context
}
