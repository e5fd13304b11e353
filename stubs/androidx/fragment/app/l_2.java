// Stand-in for fragment's DialogFragment (obfuscated name; the served class cannot take these calls).
package androidx.fragment.app;

import android.app.Dialog;
import android.view.View;

public class l_2 {
    /** showsDialog. */
    public boolean j0_3;
    public Dialog n0;
    public View view;

    /** requireView. */
    public View J() {
        if (view == null) throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView()");
        return view;
    }
}
