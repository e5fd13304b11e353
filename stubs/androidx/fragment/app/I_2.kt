// Stand-in for fragment's FragmentManager.LaunchedFragmentInfo (obfuscated name; the served class cannot take these calls).
package androidx.fragment.app

/** A pending launch: the fragment's who-id [a] and its request code [b]. */
class I_2(@JvmField val a: String, @JvmField val b: Int)
