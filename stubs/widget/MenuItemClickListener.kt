// Stand-in for appcompat's ActionMenuView.OnMenuItemClickListener (not served; no member is called).
package widget

interface MenuItemClickListener
