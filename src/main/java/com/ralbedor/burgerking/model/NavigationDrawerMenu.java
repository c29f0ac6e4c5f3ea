package com.ralbedor.burgerking.model;

/**
 * One entry of the navigation drawer: its icon resource and its title.
 */
public class NavigationDrawerMenu {

    private int menuIcon;
    private String menuName;

    /**
     * Both values are set only here and have no setters, so an entry never changes after creation.
     */
    public NavigationDrawerMenu(int menuIcon, String menuName) {
        this.menuIcon = menuIcon;
        this.menuName = menuName;
    }

    public int getMenuIcon() {
        return menuIcon;
    }

    public String getMenuName() {
        return menuName;
    }
}
