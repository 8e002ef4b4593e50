// Stand-in for AppCompat's menu item (renamed menu.MenuItemModel).
package menu;

public class MenuItemModel {
}
