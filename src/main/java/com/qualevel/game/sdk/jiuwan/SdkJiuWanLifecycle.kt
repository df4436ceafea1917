/*
 * Forwards the host activity's lifecycle callbacks to the static ClusterSdk methods, always
 * passing the activity captured at construction. Callbacks with no ClusterSdk counterpart are left
 * empty, and permission results go to PermissionRequestUtil instead.
 */
package com.qualevel.game.sdk.jiuwan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.jiuwangame.clustersdk.ClusterSdk
import com.qualevel.game.sdk.SdkFactory
import com.qualevel.game.sdk.SdkLifeCycle
import com.qualevel.game.utils.PermissionRequestUtil

class SdkJiuWanLifecycle(sdkFactory: SdkFactory, activity: Activity) : SdkLifeCycle {

    /**
     * The same activity goes to every ClusterSdk call, so this object belongs to the activity
     * whose events it receives.
     */
    private val mActivity = activity


    override fun create() {
        ClusterSdk.onCreate(mActivity)
    }

    override fun newIntent(intent: Intent) {
        ClusterSdk.handleIntent(intent)
    }

    override fun start() {
        ClusterSdk.onStart(mActivity)
    }

    override fun saveInstanceState(bundle: Bundle) {
    }

    override fun pause() {
        ClusterSdk.onPause(mActivity)
    }

    override fun stop() {
        ClusterSdk.onStop(mActivity)
    }

    override fun resume() {
        ClusterSdk.onResume(mActivity)
    }

    override fun backPressed() {
    }

    override fun destroy() {
        ClusterSdk.onDestroy(mActivity)
    }

    /**
     * Reports true for every request code, after ClusterSdk has seen it.
     */
    override fun activityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        ClusterSdk.onActivityResult(requestCode, resultCode, data)
        return true
    }

    /**
     * Only the request code and grant results are passed on; nothing happens when getInstance
     * yields null.
     */
    override fun requestPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray?) {
        PermissionRequestUtil.getInstance()?.solvePermissionRequestResult(requestCode, grantResults)
    }

    override fun windowFocusChanged(hasFocus: Boolean) {
    }

    override fun restart() {
        ClusterSdk.onRestart(mActivity)
    }

    override fun configurationChanged(configuration: Configuration) {
    }

    /**
     * Returns the base context unchanged, adding no wrapper.
     */
    override fun attachBaseContext(newBase: Context): Context {
        return newBase
    }
}
