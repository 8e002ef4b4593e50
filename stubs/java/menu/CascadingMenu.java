// Stand-in for AppCompat's cascading menu popup (renamed menu.CascadingMenu): only the members this project calls.
package menu;

import android.os.Handler;
import java.util.ArrayList;
import java.util.List;

public class CascadingMenu {
    public final Handler handler;
    /** The shown menus (ShownMenu), outermost first. */
    public final List<Object> shownMenus = new ArrayList<>();

    public CascadingMenu(Handler handler) {
        this.handler = handler;
    }
}
