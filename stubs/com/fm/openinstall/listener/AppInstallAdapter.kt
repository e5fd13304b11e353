// Stand-in for the OpenInstall SDK's AppInstallAdapter (not served).
package com.fm.openinstall.listener

import com.fm.openinstall.model.AppData

abstract class AppInstallAdapter {
    abstract fun onInstall(appData: AppData)
}
