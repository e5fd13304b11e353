/*
 * Wraps a view's existing click listener so that each click first runs that listener and then
 * reports a codeless event for the binding. The listener is read once at construction, and the
 * host and root views are held only through weak references.
 */
package app.dispatch

import android.view.View

import codeless.EventBinding
import codeless.ViewUtils
import guard.CrashGuard

import java.lang.ref.WeakReference

/** Click listener that calls the view's original listener and then logs the click for [mapping]. */
class CodelessClickListener(mapping: EventBinding, rootView: View, hostView: View) : View.OnClickListener {
    val isEnabled: Boolean
    val mapping: EventBinding
    val originalOnClickListener: View.OnClickListener?
    val hostRef: WeakReference<View>
    val rootRef: WeakReference<View>

    init {
        this.mapping = mapping
        this.hostRef = WeakReference(hostView)
        this.rootRef = WeakReference(rootView)
        // Captured once, so a listener set on the host view later is not called by this wrapper.
        this.originalOnClickListener = ViewUtils.getOnClickListener(hostView)
        this.isEnabled = true
    }

    override fun onClick(view: View) {
        if (CrashGuard.isCrashing(this)) {
            return
        }
        // The original listener runs first. Logging is skipped if either view has since been
        // garbage-collected, and any Throwable goes to CrashGuard.
        try {
            originalOnClickListener?.onClick(view)
            val rootView = rootRef.get()
            val hostView = hostRef.get()
            if (rootView != null && hostView != null) {
                CodelessEvents.logEvent(mapping, rootView, hostView)
            }
        } catch (e: Throwable) {
            CrashGuard.handle(e, this)
        }
    }

}
