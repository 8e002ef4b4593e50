// Stand-in for AppCompat's menu item hover listener (androidx.appcompat.widget.MenuItemHoverListener).
package androidx.appcompat.widget;

import menu.MenuItemModel;
import menu.MenuModel;

public interface MenuItemHoverListener {
    /** The pointer entered the item. */
    void onItemHoverEnter(MenuModel menu, MenuItemModel item);

    /** The pointer left the item. */
    void onItemHoverExit(MenuModel menu, MenuItemModel item);
}
