// Stand-in for activity's ActivityResultCallback (obfuscated name; the served class cannot take these calls).
package androidx.activity.result

interface b_2 {
    fun c(result: Any?)
}
