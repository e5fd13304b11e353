/*
 * Shows a web screen that loads the URL passed in its launch intent and pins a fixed-size close
 * button over the window. The overridden switch and id methods tune the base web activity.
 * onCreate locks portrait, adds the button, sets fullscreen according to orientation and then
 * hands the URL to the play flow. On a configuration change the old button view is detached from
 * the decor view and addOverlay builds a new one, so its position is recomputed from fresh screen
 * and status bar sizes.
 */
package prod.apptest.com.activity;

import webview.WebActivity;
import webview.OverlayClickListener;

import overlay.Overlay;
import overlay.OverlayConfig;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import prod.apptest.com.R;

public class OpenWebActivity extends WebActivity {
    /**
     * Passed as the flags argument of the close button's click listener.
     */
    public static final int NO_FLAGS = 0;
    /**
     * Replaced on every addOverlay call and null before the first one; onConfigurationChanged
     * reads it to find the view it has to remove.
     */
    public Overlay overlay;

    /**
     * Builds the button and its config, then, unless the activity is already destroyed, measures
     * the screen and status bar and adds the button to the decor view. Each call creates a new
     * Overlay and a new view, so the previous view has to be removed first or two buttons end up
     * stacked.
     */
    public final void addOverlay() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.close);
        imageView.setOnClickListener(new OverlayClickListener(this, NO_FLAGS));

        OverlayConfig config = new OverlayConfig();
        config.activity = this;
        config.marginLeft = 30;
        config.marginTop = 190;
        config.noLeftMargin = false;
        config.size = 80;
        config.view = imageView;
        overlay = new Overlay();
        overlay.draggable = false;
        overlay.config = config;

        // For a destroyed activity nothing is measured or added, but the new Overlay is still kept
        // in the field.
        if (!config.activity.isDestroyed()) {
            WindowManager wm = (WindowManager) overlay.config.activity.getSystemService(Context.WINDOW_SERVICE);
            // The screen size comes from display metrics, but it is recorded only when the window
            // service lookup returns non-null.
            if (wm != null) {
                DisplayMetrics dm = overlay.config.activity.getResources().getDisplayMetrics();
                overlay.screenWidth = dm.widthPixels;
                overlay.screenHeight = dm.heightPixels;
            }
            Rect rect = new Rect();
            // Once the window is laid out, the top of the visible frame equals the status bar
            // height, for example 72 when the frame starts at y = 72.
            overlay.config.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            overlay.statusBarHeight = rect.top;
            int statusBarHeightId = 0;
            if (overlay.statusBarHeight <= 0) {
                // Visible frame not laid out yet: read the system status bar height resource instead
                try {
                    // Reads the platform's status_bar_height dimension id by reflection and
                    // converts it to pixels. Any failure is only printed, and statusBarHeight
                    // keeps the value from rect.top.
                    Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                    Object o = clazz.newInstance();
                    statusBarHeightId = Integer.parseInt(clazz.getField("status_bar_height").get(o).toString());
                    overlay.statusBarHeight = overlay.config.activity.getResources().getDimensionPixelSize(statusBarHeightId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With this config the left margin is 30 and, under a 72 px status bar, the top margin
            // is 72 + 190 = 262. LayoutParams takes pixels, so the button is 80 x 80 px.
            int marginLeft = overlay.config.noLeftMargin ? 0 : overlay.config.marginLeft;
            int marginTop = overlay.statusBarHeight + overlay.config.marginTop;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(overlay.config.size, overlay.config.size);
            params.setMargins(marginLeft, marginTop, 0, 0);
            // Margins inside the FrameLayout decor view place the button at absolute window
            // coordinates, and because it is added last it is drawn above the page.
            FrameLayout decorView = (FrameLayout) overlay.config.activity.getWindow().getDecorView();
            decorView.addView(overlay.config.view, params);
            // The Overlay receives the button's touches; draggable was set to false above.
            overlay.config.view.setOnTouchListener(overlay);
        }
    }

    /**
     * Layout and web view resource ids given to the base web activity.
     */
    @Override
    public final int getLayoutId() {
        return R.layout.activity_blank;
    }

    @Override
    public final int getWebViewId() {
        return R.id.Webview;
    }

    /**
     * Fixed switches read by the base class: the JS bridge, back handling and external links are
     * on; splash, update check, attribution and launch reporting are off.
     */
    @Override
    public final boolean usesJsBridge() {
        return true;
    }

    @Override
    public final boolean isSplashEnabled() {
        return false;
    }

    @Override
    public final boolean checksForUpdate() {
        return false;
    }

    @Override
    public final boolean getHandleBack() {
        return true;
    }

    @Override
    public final boolean allowsExternalLinks() {
        return true;
    }

    @Override
    public final boolean tracksAttribution() {
        return false;
    }

    @Override
    public final boolean reportsLaunch() {
        return false;
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Applies the same landscape-only fullscreen rule as onCreate to the new orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        adjustLayout();

        // Detaches the current button before addOverlay adds its replacement; without this, every
        // change would leave one more button on the window.
        if (overlay != null) {
            FrameLayout decorView = (FrameLayout) overlay.config.activity.getWindow().getDecorView();
            decorView.removeView(overlay.config.view);
        }

        addOverlay();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        addOverlay();

        Configuration conf = this.getResources().getConfiguration();
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Reads the "Url" extra set by JsBridge.openWebView; getStringExtra yields null when the
        // extra is absent.
        Intent it = getIntent();
        String url = it.getStringExtra("Url");
        useDefaultUrl = false;
        targetUrl = url;
        // Called last, after the target URL and the default-URL switch have been assigned.
        startPlayFlow();
    }
}
