// Stand-in for activity's ActivityResult (obfuscated name; the served class cannot take these calls).
package androidx.activity.result

import android.content.Intent

/** Result code [a] and data [b]. */
class a_2(@JvmField val a: Int, @JvmField val b: Intent?)
