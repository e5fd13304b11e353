package webview;

import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;

import logging.Logger;
import model.AdInfo;
import prod.apptest.com.activity.X5_Activity;

/**
 * Takes the resolved domain to the launcher: loads its page, or shows the retry dialog when no
 * domain was found. 0 = single line, 1 = route speed test.
 */
public final class ResultCallback implements BiConsumer<AdInfo, Throwable> {
    public final X5_Activity activity;
    public final CountDownLatch latch;
    public final int action;

    public ResultCallback(X5_Activity activity, CountDownLatch latch, int action) {
        this.activity = activity;
        this.latch = latch;
        this.action = action;
    }

    @Override
    public void accept(AdInfo adInfo, Throwable error) {
        // A result arriving while the launcher is finishing is dropped, so no dialog or load
        // starts on a closing screen.
        if (activity.isFinishing()) {
            return;
        }
        // Failed lookups and missing or "NA" domains all lead to the retry dialog with this latch.
        if (error != null || adInfo == null || adInfo.url == null || "NA".equals(adInfo.url)) {
            Logger.e("No domain for " + (action == 0 ? "single line" : "domain route"), error);
            activity.showRetryDialog(latch);
            return;
        }
        String url = X5_Activity.Companion.buildUrl(adInfo.url, adInfo.gaid);
        // The cached page is already showing when it is still the winner.
        if (!url.equals(activity.targetUrl)) {
            // Set before startPlayFlow, which loads targetUrl.
            activity.targetUrl = url;
            activity.startPlayFlow();
        }
    }
}
