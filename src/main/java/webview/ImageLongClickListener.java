/*
 * Handles long presses on the WebView by checking what was hit. An image opens a two-item dialog
 * (save or cancel) whose choices go to ImageOptionClickListener along with the image URL. The
 * return value decides whether the WebView's own long-press handling continues.
 */
package webview;

import android.view.View;
import android.webkit.WebView;

import alert.DialogParams;
import dialogs.DialogBuilder;
import prod.apptest.com.R;

public final class ImageLongClickListener implements View.OnLongClickListener {
    public final WebActivity host;

    public ImageLongClickListener(WebActivity host) {
        this.host = host;
    }

    @Override
    public final boolean onLongClick(View v) {
        WebView.HitTestResult hitTestResult = host.webView.getHitTestResult();
        int type = hitTestResult.getType();
        // Image hits open the options menu; editable text keeps the default handling
        if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            if (type != WebView.HitTestResult.EDIT_TEXT_TYPE) {
                // Returning true consumes the press for anything that is neither an image nor
                // editable text, so no default long-press action follows.
                return true;
            }
        } else {
            // For image hits getExtra gives the image's source URL.
            String url = hitTestResult.getExtra();

            String[] imageOptions = {host.getString(R.string.image_save), host.getString(R.string.image_cancel)};

            DialogBuilder builder = new DialogBuilder(host);
            ImageOptionClickListener optionListener = new ImageOptionClickListener(host, url, 0);

            DialogParams alertParams = builder.params;
            alertParams.items = imageOptions;
            alertParams.itemClickListener = optionListener;

            builder.create().show();
        }
        // False lets the WebView handle the press as well, both for editable text and after the
        // image dialog is shown.
        return false;
    }
}
