// Stand-in for appcompat's MenuBuilder (not served).
package menu

open class MenuModel
