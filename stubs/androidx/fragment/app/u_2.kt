// Stand-in for fragment's FragmentController (obfuscated name; the served class cannot take these calls).
package androidx.fragment.app

class u_2(@JvmField val fragmentManager: L_2)
