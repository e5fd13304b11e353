// Stand-in for Facebook SDK's LoginButton (not served).
package com.facebook.login.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Button
import core.SdkException

class LoginButton(context: Context) : Button(context) {
    /** The activity the button's context belongs to. */
    val activity: Activity
        get() {
            var ctx = context
            while (ctx !is Activity && ctx is ContextWrapper) ctx = ctx.baseContext
            return ctx as? Activity ?: throw SdkException("Unable to get Activity.")
        }

    /** Shows [text] as the button's tooltip. */
    fun displayToolTip(text: String?) {
        // This only sets the view's tooltip text; Facebook's LoginButton shows a popup bubble.
        tooltipText = text
    }
}
