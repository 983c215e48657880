package com.jidesoft.action;

import java.util.ArrayList;

/**
 * The rows of a side container.
 */
public class DockableBarListGroup extends ArrayList<DockableBarList> {
    /**
     * Rows add their bars to this container, so one group serves one container.
     */
    final DockableBarContainer container;

    public DockableBarListGroup(DockableBarContainer container) {
        this.container = container;
    }
}
