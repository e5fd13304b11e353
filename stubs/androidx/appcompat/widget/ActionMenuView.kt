// Stand-in for appcompat's ActionMenuView (not served).
package androidx.appcompat.widget

import menu.MenuCallback
import widget.MenuItemClickListener

open class ActionMenuView {
    @JvmField var onMenuItemClickListener: MenuItemClickListener? = null
    @JvmField var menuBuilderCallback: MenuCallback? = null
}
