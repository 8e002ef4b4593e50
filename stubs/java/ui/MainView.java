// Stand-in for the low-latency host view (ui.MainView): a plain View; q_2 only keeps it.
package ui;

import android.content.Context;
import android.view.View;

public class MainView extends View {
    public MainView(Context context) {
        super(context);
    }
}
