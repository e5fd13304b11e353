// Stand-in for lifecycle's LifecycleOwner (obfuscated name; only cast to).
package androidx.lifecycle

interface t_2
