/*
 * Has two roles chosen by how it is used. As a Supplier it runs a blocking domain resolve on
 * target. As an OpenInstall adapter it forwards install data to the target activity's UI thread.
 * target must have the type its role casts to.
 */
package webview;

import android.app.Activity;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

import java.util.function.Supplier;

import app.dispatch.ActionRunnable;
import app.domain.DirectDomainResolver;
import app.domain.DomainRouteResolver;
import model.AdInfo;

/** Work for the launcher: 1 = OpenInstall's install data, 3 = route speed test, 4 = single line. */
public final class InstallTask extends AppInstallAdapter implements Supplier<AdInfo> {
    public final Object target;
    public final int action;

    public InstallTask(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public AdInfo get() {
        // Action 3 casts target to the route resolver, and any other action casts it to the direct
        // resolver.
        try {
            return action == 3 ? ((DomainRouteResolver) target).fetchDomainRoute()
                    : ((DirectDomainResolver) target).resolveDirectRoute();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers further up still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onInstall(AppData appData) {
        Activity activity = (Activity) target;
        activity.runOnUiThread(new ActionRunnable(activity, appData, 11));
    }
}
