/*
 * A touch listener that, while draggable, moves the touched view on each move event so its centre
 * follows the finger, kept inside the screen and below the status bar. config.size and the screen
 * sizes must be set before touches arrive.
 */
package overlay;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/** A view floating over the window; when draggable it follows the finger inside the screen. */
public class Overlay implements View.OnTouchListener {
    public OverlayConfig config;
    public boolean draggable;
    public int screenWidth;
    public int screenHeight;
    public int statusBarHeight;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!draggable || event.getAction() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
        // With a screen width of 1080 and a size of 100, a finger at x 1070 gives 1020, which is
        // clamped to 980 so the view stays on screen.
        params.leftMargin = Math.max(0, Math.min(screenWidth - config.size, (int) event.getRawX() - config.size / 2));
        params.topMargin = Math.max(statusBarHeight, Math.min(screenHeight - config.size, (int) event.getRawY() - config.size / 2));
        v.setLayoutParams(params);
        return true;
    }
}
