// Stand-in for AppCompat's menu presenter callback (renamed menu.MenuCallback).
package menu;

public interface MenuCallback {
    void onMenuClosed(MenuModel menu, boolean allMenusAreClosing);

    boolean onSubMenuOpened(MenuModel subMenu);
}
