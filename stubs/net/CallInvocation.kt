// Stand-in for Retrofit's Invocation tag (renamed).
package net

import java.lang.reflect.Method

class CallInvocation(@JvmField val method: Method)
