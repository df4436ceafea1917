/*
 * Hands each host Activity a JiuWan lifecycle, passing itself along as that lifecycle's factory.
 */
package com.qualevel.game.sdk

import android.app.Activity
import com.qualevel.game.sdk.jiuwan.SdkJiuWanLifecycle

/**
 * Creates the SDK's parts for a host Activity.
 */
class SdkFactory {

    fun createLifeCycle(activity: Activity): SdkLifeCycle {
        return SdkJiuWanLifecycle(this, activity)
    }
}
