package webview;

import android.view.View;

/** The floating close button of a second web screen: closes it. */
public final class OverlayClickListener implements View.OnClickListener {
    public final WebActivity host;
    public final int flags;

    public OverlayClickListener(WebActivity host, int flags) {
        this.host = host;
        this.flags = flags;
    }

    @Override
    public void onClick(View v) {
        // Finishing ends only this screen; the screen below it stays.
        host.finish();
    }
}
