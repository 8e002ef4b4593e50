// Stand-in for AppCompat's menu item hover listener (androidx.appcompat.widget.MenuItemHoverListener, R8 name P_2).
package androidx.appcompat.widget;

import menu.MenuItemModel;
import menu.MenuModel;

public interface P_2 {
    /** The pointer entered the item. */
    void c(MenuModel menu, MenuItemModel item);

    /** The pointer left the item. */
    void q(MenuModel menu, MenuItemModel item);
}
