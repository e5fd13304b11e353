package model

/** Result of a domain lookup: the chosen domain ("NA" when none) and the advertising id. */
class AdInfo {
    var url: String? = null
    var gaid: String? = null
}
