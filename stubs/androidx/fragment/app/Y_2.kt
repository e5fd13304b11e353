// Stand-in for fragment's SpecialEffectsController.Operation (obfuscated name; the served class cannot take these calls).
package androidx.fragment.app

open class Y_2 {
    @JvmField var canceled = false

    fun cancel() { canceled = true }
}
