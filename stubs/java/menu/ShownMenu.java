// Stand-in for a menu shown by AppCompat's cascading popup (renamed menu.ShownMenu).
package menu;

public final class ShownMenu {
    public final MenuModel menu;

    public ShownMenu(MenuModel menu) {
        this.menu = menu;
    }
}
