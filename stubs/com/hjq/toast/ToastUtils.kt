// Stand-in for Toaster's ToastUtils (not served): shows a real android.widget.Toast.
package com.hjq.toast

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

object ToastUtils {
    private var app: Application? = null
    private var gravity = -1
    private var xOffset = 0
    private var yOffset = 0
    private var layoutId = 0

    @JvmStatic
    fun init(application: Application) {
        app = application
    }

    @JvmStatic
    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        this.gravity = gravity
        this.xOffset = xOffset
        this.yOffset = yOffset
    }

    /** A layout whose android:id/message TextView shows the text. */
    @JvmStatic
    fun setView(layoutId: Int) {
        this.layoutId = layoutId
    }

    @JvmStatic
    fun show(text: CharSequence?) {
        val context = checkNotNull(app) { "ToastUtils has not been initialized" }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { show(text) }
            return
        }
        val toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
        if (layoutId != 0) {
            val view = LayoutInflater.from(context).inflate(layoutId, null)
            view.findViewById<TextView>(android.R.id.message)?.text = text
            @Suppress("DEPRECATION")
            toast.view = view
        }
        if (gravity != -1) toast.setGravity(gravity, xOffset, yOffset)
        toast.show()
    }
}
