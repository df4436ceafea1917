/*
 * Stand-in for the JiuWan ClusterSdk, a game channel's sign-in and payment SDK that no registry
 * here serves. It signs in and pays for nothing: each member only writes its name to the log
 * (tag "ClusterSdk"), so that a run shows what reached the SDK.
 */
package com.jiuwangame.clustersdk

import android.app.Activity
import android.content.Intent
import android.util.Log

object ClusterSdk {

    private const val TAG = "ClusterSdk"

    fun onCreate(activity: Activity) {
        Log.i(TAG, "onCreate")
    }

    fun handleIntent(intent: Intent) {
        Log.i(TAG, "handleIntent")
    }

    fun onStart(activity: Activity) {
        Log.i(TAG, "onStart")
    }

    fun onRestart(activity: Activity) {
        Log.i(TAG, "onRestart")
    }

    fun onPause(activity: Activity) {
        Log.i(TAG, "onPause")
    }

    fun onStop(activity: Activity) {
        Log.i(TAG, "onStop")
    }

    fun onResume(activity: Activity) {
        Log.i(TAG, "onResume")
    }

    fun onDestroy(activity: Activity) {
        Log.i(TAG, "onDestroy")
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i(TAG, "onActivityResult")
    }
}
