// Stand-in for OkHttp's Request with its tag map (renamed).
package common

class HttpRequest(@JvmField val tags: Map<Class<*>, Any>)
