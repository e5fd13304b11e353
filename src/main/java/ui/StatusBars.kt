package ui

import android.view.Window
import androidx.core.view.WindowInsetsControllerCompat

object StatusBars {
    @JvmField
    val impl = Impl()

    class Impl {
        /** Dark status bar icons on a light bar, light icons otherwise. */
        fun setLightStatusBar(window: Window, light: Boolean) {
            // Sets icon appearance only. The bar's background colour stays as it is.
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = light
        }
    }
}
