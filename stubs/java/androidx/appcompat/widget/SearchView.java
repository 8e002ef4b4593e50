// Stand-in for AppCompat's SearchView (androidx.appcompat.widget, R8-shortened members): only the
// members this project calls. A plain stand-in: it keeps its query field and views' state.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    /** The query field. */
    public final EditText z;
    /** The query as last read. */
    public CharSequence i0;
    /** Whether the submit button may show, and whether the view is iconified. */
    public boolean h0;
    public boolean a0;
    /** The search button and the close button. */
    public final View E;
    public final View G;
    private boolean submitShown;

    public SearchView(Context context) {
        super(context);
        z = new EditText(context);
        E = new View(context);
        G = new View(context);
        addView(z);
        addView(E);
        addView(G);
    }

    /** Shows the submit button when there is a query and submitting is enabled. */
    public void t(boolean hasText) {
        submitShown = h0 && hasText;
    }

    /** Refreshes the close button's state for the current query. */
    public void p() {
        G.setEnabled(i0 != null && i0.length() > 0);
    }

    /** Refreshes the voice and submit area. */
    public void s() {
        E.setEnabled(!submitShown);
    }
}
