// Stand-in for the OpenInstall SDK's OpenInstall entry point (not served).
package com.fm.openinstall

import android.content.Context
import com.fm.openinstall.listener.AppInstallAdapter
import com.fm.openinstall.model.AppData

/** getInstall hands over the install data and channel a test set here (none set: data null). */
object OpenInstall {
    @JvmStatic
    var installData: String? = null

    @JvmStatic
    var installChannel: String? = null

    /** How many register events were reported. */
    @JvmStatic
    var registerCount = 0

    @JvmStatic
    fun preInit(context: Context) {
    }

    /**
     * This is empty here; the OpenInstall SDK does its setup in this call.
     */
    @JvmStatic
    fun init(context: Context) {
    }

    @JvmStatic
    fun getInstall(adapter: AppInstallAdapter) {
        adapter.onInstall(AppData(installChannel, installData))
    }

    @JvmStatic
    fun reportRegister() {
        registerCount++
    }
}
