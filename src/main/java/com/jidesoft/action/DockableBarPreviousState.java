package com.jidesoft.action;

import java.awt.Rectangle;
import java.util.List;

/**
 * Where a bar was before a change of mode, so that it can be put back there.
 */
public class DockableBarPreviousState {
    public int mode;
    public int dockId;
    public int side;
    public int floatingContainerId;
    public int start;
    public int row;
    public boolean newRow;
    public Rectangle bounds;
    public List<Integer> childDockIds;
    /**
     * Both lists, like bounds, start as null because no field here has an initializer, so readers
     * must check them or fill them first.
     */
    public List<DockableBarParentState> parentStates;

    /**
     * A container the bar was docked in, with its children.
     */
    public static class DockableBarParentState {
        public int ccId;
        public int dockId;
        public int orientation;
        public List<Integer> childDockIds;
    }
}
