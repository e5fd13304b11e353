// Stand-in for fragment's FragmentManager.LaunchedFragmentInfo (obfuscated name; the served class cannot take these calls).
package androidx.fragment.app

/** A pending launch: the fragment's who-id and its request code. */
class I_2(@JvmField val who: String, @JvmField val requestCode: Int)
