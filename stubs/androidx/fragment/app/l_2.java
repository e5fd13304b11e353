// Stand-in for fragment's DialogFragment (obfuscated name; the served class cannot take these calls).
package androidx.fragment.app;

import android.app.Dialog;
import android.view.View;

public class l_2 {
    public boolean showsDialog;
    public Dialog dialog;
    public View view;

    public View requireView() {
        if (view == null) throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView()");
        return view;
    }
}
