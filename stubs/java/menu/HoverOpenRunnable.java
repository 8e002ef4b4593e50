// Stand-in for AppCompat's delayed submenu open on hover (renamed menu.HoverOpenRunnable): closes the menu shown
// after the hovered one, then opens the hovered item from its menu.
package menu;

public final class HoverOpenRunnable implements Runnable {
    private final Object owner;
    private final ShownMenu next;
    private final MenuItemModel item;
    private final MenuModel menu;

    public HoverOpenRunnable(Object owner, ShownMenu next, MenuItemModel item, MenuModel menu) {
        this.owner = owner;
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        if (next != null) {
            next.menu.close(false);
        }
        // Only records item; AppCompat performs its action, opening its submenu.
        menu.openedItem = item;
    }
}
