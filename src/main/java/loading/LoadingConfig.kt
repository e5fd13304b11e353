package loading

/** How the loading overlay behaves; AppTestApp fills it and hands it to WebConfig. */
class LoadingConfig {
    var loadingShow = true
    var loadingDarkMode = -1
    var loadingStyle = -1
    var loadingTimeOutMillisSeconds = -1L
    var loadingTimeOutSeconds = 0
    /**
     * Read by LoadingOverlay.pageFinished: true hides the overlay, false shows labLoadPageFinished
     * instead.
     */
    var isHideWhenPageFinished = true
    var labLoadPageStart: String? = null
    var labLoadPageFinished: String? = null
}
