// Stand-in for AppCompat's menu (renamed menu.MenuModel): only the members this project calls.
package menu;

public class MenuModel {
    public boolean closed;
    /** The item whose submenu was last opened from this menu, or null. */
    public MenuItemModel openedItem;

    /** The menu at the top of the chain this menu belongs to. */
    public MenuModel rootMenu() {
        return this;
    }

    public void close(boolean allMenus) {
        // Only sets closed; AppCompat also notifies presenters.
        closed = true;
    }
}
