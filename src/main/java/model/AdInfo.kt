package model

/** Result of a domain lookup: the chosen domain ("NA" when none) and the advertising id. */
class AdInfo {
    /**
     * "NA" or null means no domain. ResultCallback then shows the retry dialog.
     */
    @JvmField var url: String? = null
    @JvmField var gaid: String? = null
}
