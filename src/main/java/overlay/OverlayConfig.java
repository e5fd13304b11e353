package overlay;

import android.app.Activity;
import android.view.View;

/** Where a floating overlay view sits on its activity's window. */
public class OverlayConfig {
    public Activity activity;
    public int marginLeft;
    public int marginTop;
    public boolean noLeftMargin;
    /**
     * Side length in pixels. Overlay clamps the view's position with it.
     */
    public int size;
    public View view;
}
