// Stand-in for the OpenInstall SDK's AppData (not served).
package com.fm.openinstall.model

class AppData(var channel: String?, var data: String?)
