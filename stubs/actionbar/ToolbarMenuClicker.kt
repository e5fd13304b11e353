// Stand-in for appcompat's ToolbarActionBar menu-click listener (not served).
package actionbar

import android.view.Window

class ToolbarMenuClicker(@JvmField val actionBar: ActionBar) {
    /** The toolbar action bar: menu picks go to its window callback. */
    class ActionBar(@JvmField val windowCallback: Window.Callback)
}
