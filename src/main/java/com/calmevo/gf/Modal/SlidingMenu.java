package com.calmevo.gf.Modal;

public class SlidingMenu {
    private String menu_name;

    public SlidingMenu(String menu_name) {
        this.menu_name = menu_name;
    }

    public String getMenu_name() {
        return menu_name;
    }
}
