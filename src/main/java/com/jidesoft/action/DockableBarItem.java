package com.jidesoft.action;

import java.awt.Component;

/**
 * A bar in a row of a side container, with its offset from the row's start.
 */
public class DockableBarItem {
    private final Component component;
    private final int start;

    public DockableBarItem(Component component, int start) {
        this.component = component;
        // A minimum offset along the row; the bar still follows the one before it.
        this.start = start;
    }

    public Component getComponent() {
        return component;
    }

    public int getStart() {
        return start;
    }
}
