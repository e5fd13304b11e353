package webconfig

import loading.LoadingConfig

/** Settings shared by every web screen. */
object WebConfig {
    /**
     * Read anew on each pageFinished, so a replacement takes effect at once.
     */
    var loadingConfig = LoadingConfig()
}
