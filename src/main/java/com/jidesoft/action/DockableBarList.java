package com.jidesoft.action;

import java.util.ArrayList;

/**
 * One row of a side container; adding an item puts its bar into the container.
 */
public class DockableBarList extends ArrayList<DockableBarItem> {
    private final DockableBarListGroup group;

    public DockableBarList(DockableBarListGroup group) {
        this.group = group;
    }

    public boolean add(DockableBarItem item) {
        // Container.add moves the bar out of any earlier parent before the item is listed.
        group.container.add(item.getComponent());
        return super.add(item);
    }
}
