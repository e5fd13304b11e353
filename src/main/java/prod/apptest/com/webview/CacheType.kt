package prod.apptest.com.webview

/** FORCE: every cacheable response is stored and later served from the cache dir; NORMAL: HTTP cache rules. */
enum class CacheType { FORCE, NORMAL }
