/*
 * Draws a dimmed full-size overlay with a centred white arc and a label. updateLayout shows it,
 * reset hides it, and pageFinished either hides it or swaps the label text. The arc turns because
 * the animator sets ArcView's rotation from 0 to 360 degrees on every frame and repeats without
 * end.
 */
package loading

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import webconfig.WebConfig

/** The loading overlay over the web page: a turning arc and a label. */
class LoadingOverlay(context: Context) : FrameLayout(context) {
    /** Seconds one turn of the arc takes. */
    var duration = 1L
    var text: String? = null
    var drawDynamic = true
    val drawView = ArcView(context)
    val label = TextView(context)
    /**
     * One animator cycle is one full rotation of the arc view.
     */
    val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { drawView.rotation = it.animatedValue as Float }
    }

    init {
        // Alpha 96 of 255 darkens the page behind by about 38 percent while leaving it visible.
        setBackgroundColor(Color.argb(96, 0, 0, 0))
        val box = LinearLayout(context)
        box.orientation = LinearLayout.VERTICAL
        box.gravity = Gravity.CENTER
        box.addView(drawView, LinearLayout.LayoutParams(120, 120))
        label.setTextColor(Color.WHITE)
        box.addView(label)
        addView(box, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Starts hidden, so nothing shows until updateLayout.
        visibility = GONE
    }

    /** Stops the animation and hides the overlay. */
    fun reset() {
        animator.cancel()
        visibility = GONE
    }

    /** Applies [duration] and shows the overlay. */
    fun updateLayout() {
        // duration is in seconds, so 2 gives 2000 ms per turn.
        animator.duration = duration * 1000
        visibility = VISIBLE
    }

    /** Called when the page has finished loading. */
    fun pageFinished() {
        val config = WebConfig.loadingConfig
        // When the config keeps the overlay up after the page loads, only the label changes, to
        // the finished text.
        if (config.isHideWhenPageFinished) reset() else label.text = config.labLoadPageFinished
    }

    class ArcView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 8f
        }
        private var dynamic = true

        fun setDrawDynamic(dynamic: Boolean) {
            this.dynamic = dynamic
            // Redraws so the new arc length shows at once.
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            // Insets the arc by the 8 px stroke width so it is not clipped at the edges. Dynamic
            // mode draws a 270 degree arc whose gap makes the rotation visible; otherwise it draws
            // a full ring.
            canvas.drawArc(8f, 8f, width - 8f, height - 8f, 0f, if (dynamic) 270f else 360f, false, paint)
        }
    }
}
