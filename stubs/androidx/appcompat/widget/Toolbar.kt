// Stand-in for appcompat's Toolbar (not served).
package androidx.appcompat.widget

import java.util.function.BooleanSupplier

open class Toolbar {
    /** The menu host: true once a provider handles the item. */
    @JvmField val menuHost = MenuHost()
    /** The menu-item click listener. */
    @JvmField var onMenuItemClickListener: Any? = null

    class MenuHost {
        @JvmField val providers = ArrayList<BooleanSupplier>()
        fun handlesItem(): Boolean = providers.any { it.asBoolean }
    }
}
