package com.dordator.android.model;

/**
 * A module's message notification switch: id of the stored row, title, isOpen (1 on, 0 off) and
 * orderIndex (the module id).
 */
public class Setting {
    public int id;
    public String title;
    public int isOpen;
    public int orderIndex;

    public Setting() {
    }

    public Setting(String title, int isOpen, int orderIndex) {
        this.title = title;
        this.isOpen = isOpen;
        this.orderIndex = orderIndex;
    }
}
