// Stand-in for androidx.core's Insets (renamed): the served class itself.
package graphics

typealias Insets = androidx.core.graphics.Insets
