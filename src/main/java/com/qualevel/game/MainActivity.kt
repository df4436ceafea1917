/*
 * Creates the SDK lifecycle before the base context is attached and lets it supply that context.
 * Every later Activity callback is then handed to the SDK, in most cases after the platform's own
 * handling. onCreate also starts the OBB unpack on a separate thread once the layout and its
 * progress widgets exist. onActivityResult is the one callback where the SDK runs first and can
 * stop the platform's handling.
 */
package com.qualevel.game

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.qualevel.game.sdk.SdkFactory
import com.qualevel.game.sdk.SdkLifeCycle
import com.qualevel.game.utils.ObbUtil

/**
 * The launcher: forwards every host callback to the SDK's lifecycle and unpacks the OBB into the
 * files folder on a worker thread.
 */
class MainActivity : Activity() {

    /**
     * Assigned in attachBaseContext, the earliest callback the platform makes here, so every
     * override below can read it. A read before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSdkLifeCycle: SdkLifeCycle

    override fun attachBaseContext(newBase: Context) {
        // Built before super is called, because the context the Activity attaches is whatever the
        // SDK returns for newBase.
        mSdkLifeCycle = SdkFactory().createLifeCycle(this)
        super.attachBaseContext(mSdkLifeCycle.attachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mSdkLifeCycle.create()
        // ObbUtil joins entry names to destPath with no separator, so destPath ends in "/".
        val obbUtil = ObbUtil.getInstance()!!.init(
            filesDir.absolutePath + "/",
            this,
            findViewById(R.id.progress_bar)!!,
            findViewById(R.id.loading_msg_tv)!!,
            SDK_NAME
        )
        // process() runs off the main thread so onCreate returns at once. The thread is not kept,
        // so completion is seen only through ObbUtil's hasObbFile(), which the tests poll.
        Thread { obbUtil.process() }.start()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        mSdkLifeCycle.newIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        mSdkLifeCycle.start()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mSdkLifeCycle.saveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        mSdkLifeCycle.pause()
    }

    override fun onStop() {
        super.onStop()
        mSdkLifeCycle.stop()
    }

    override fun onResume() {
        super.onResume()
        mSdkLifeCycle.resume()
    }

    @Deprecated("Forwarded to the SDK as the platform still calls it")
    override fun onBackPressed() {
        super.onBackPressed()
        mSdkLifeCycle.backPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        mSdkLifeCycle.destroy()
    }

    @Deprecated("Forwarded to the SDK as the platform still calls it")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The platform's own onActivityResult runs only when the SDK returns false for this
        // result.
        if (!mSdkLifeCycle.activityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mSdkLifeCycle.requestPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mSdkLifeCycle.windowFocusChanged(hasFocus)
    }

    override fun onRestart() {
        super.onRestart()
        mSdkLifeCycle.restart()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mSdkLifeCycle.configurationChanged(newConfig)
    }

    companion object {

        private const val SDK_NAME = "jiuwan"
    }
}
