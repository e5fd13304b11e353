// Stand-in for appcompat's MenuBuilder.Callback (not served).
package menu

import android.view.MenuItem

interface MenuCallback {
    fun onMenuItemSelected(menu: MenuModel?, item: MenuItem): Boolean
    fun onMenuModeChange(menu: MenuModel?)
}
